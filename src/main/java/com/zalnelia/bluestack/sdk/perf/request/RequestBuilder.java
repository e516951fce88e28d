/*
 * Collects targeting, device and privacy data for one ad request and turns it into the request
 * URL. Callers fill optional fields through the setters and enable methods, then call getUrl.
 * getUrl first refreshes device data through initialize, then appends every query parameter and
 * passes the built Uri through the privacy filter. The advertising id comes from the dependency
 * provider, while an alternative id may be fetched on a background thread by reflection. The class
 * is also Parcelable, so a subset of its fields can be written to and restored from a Parcel.
 */
package com.zalnelia.bluestack.sdk.perf.request;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.http.PrivacyUriFilter;
import com.zalnelia.bluestack.sdk.perf.util.Gender;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.UtilsCmp;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Locale;

public class RequestBuilder implements Parcelable {

    /**
     * Default value of the rt parameter; setRequestType can replace it.
     */
    private static final String REQUEST_TYPE_ANDROID = "android_app_json";

    private Context mContext;
    private String mPublisherId;
    private String mAge;
    private String mZip;
    private double mLongitude = 0.0d;
    private double mLatitude  = 0.0d;
    private Gender mGender;
    private String mKeyWord;
    private String mUserAgent;
    private String mSeen;
    private String mCarrierName;
    private String mPackageName;
    private String mLocal;
    private String mConnexion;
    private String mRequestType;
    private String mAdvertisingId;
    private String mAdvertisingIdOaid;
    private String mVast;
    private String mInfeed;
    private String mParallax;
    /**
     * -1 marks the size as unset. getUrl sends w and h only when both are positive, and the
     * screen-size pair below follows the same rule.
     */
    private int mAdSizeWidth = -1;
    private int mAdSizeHeight = -1;
    private Boolean isVideoContainer = false;
    private int mSCWidth = -1;
    private int mSCHeight = -1;

    /**
     * Does not read any device data. That is gathered only when getUrl calls initialize.
     */
    public RequestBuilder(Context context, final String publisherId, final String seen) {
        mContext = context;
        mPublisherId = publisherId;
        mSeen = seen;
        mRequestType = REQUEST_TYPE_ANDROID;
    }

    /**
     * Runs only when the MNGH mediation class is present. The thread loads that class by
     * reflection and stores the id only if isHmsAvailable returns true. Every failure is swallowed
     * and leaves the field unchanged. Because the value is written from another thread after this
     * method returns, getUrl includes it only if it was stored before the read.
     */
    private void getOaidId(final Context context){
        if (SDKUtils.isClass("com.zalnelia.bluestack.mediation.huawei.MNGH")) {
            try {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Class<?> mnghClass = Class.forName("com.zalnelia.bluestack.mediation.huawei.MNGH");
                            Constructor<?> constructor = mnghClass.getConstructor();

                            Object instance = constructor.newInstance();

                            Method isHmsAvailableMethod = instance.getClass().getMethod("isHmsAvailable");
                            boolean isHmsAvailable = (Boolean) isHmsAvailableMethod.invoke(instance);

                            if (isHmsAvailable) {
                                Method getIdMethod = instance.getClass().getMethod("getId", Context.class);
                                String id = (String) getIdMethod.invoke(instance, context);
                                RequestBuilder.this.mAdvertisingIdOaid = id;
                            }

                        } catch (Exception exception) {

                        }
                    }
                };

                thread.start();
            } catch (Exception exception) {
            }
        }
    }

    private void initialize() {
        // Called at the start of every getUrl, so these device values are re-read for each URL
        // rather than at construction.
        mAdvertisingId = DependencyProvider.INSTANCE.getAdvertisingIdProvider().getAdvertisingId(mContext);
        getOaidId(mContext);
        TelephonyManager telephonyManager = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
        // When no telephony service exists, the carrier name keeps its previous value.
        if (telephonyManager != null) {
            this.mCarrierName = telephonyManager.getNetworkOperatorName();
        }

        mUserAgent = SDKUtils.buildUserAgent();
        mConnexion = PerfUtils.getConnectionType(mContext);
        mPackageName = mContext.getPackageName();
        mLocal = Locale.getDefault().toString();

    }

    public String getRequestType() {
        return mRequestType;
    }

    public void setRequestType(final String requestType) {
        this.mRequestType = requestType;
    }

    public void setAge(final String age) {
        mAge = age;
    }

    public void setZip(final String zip) {
        mZip = zip;
    }

    public String getAge() {
        return mAge;
    }

    public String getZip() {
        return mZip;
    }

    public void setGender(final Gender gender) {
        mGender = gender;
    }

    public Gender getGender() {
        return mGender;
    }

    public void setLongitude(final double longitude) {
        mLongitude = longitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLatitude(final double latitude) {
        mLatitude = latitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setKeyWord(final String keyWord) {
        mKeyWord = keyWord;
    }

    public String getKeyWord() {
        return mKeyWord;
    }

    public String getPublisherId() {
        // Never returns null, so the s parameter is always present and is empty when no id was
        // given.
        return mPublisherId != null ? mPublisherId : "";
    }

    public Context getContext() {
        return mContext;
    }

    public String getUrl() {
        initialize();
        // The base URL can be overridden through the bluestack.perf.url system property; otherwise
        // a built-in default is used.
        Uri.Builder uriBuilder = Uri.parse(System.getProperty("bluestack.perf.url", "https://ads.example/")).buildUpon();
        uriBuilder.appendQueryParameter("rt", getRequestType());
        if(mUserAgent != null) uriBuilder.appendQueryParameter("u", mUserAgent);
        uriBuilder.appendQueryParameter("s", getPublisherId());
        uriBuilder.appendQueryParameter("v", "6.1.0");
        uriBuilder.appendQueryParameter("c_mraid", String.valueOf(1));
        // 1 means the user limited ad tracking. In that case neither advertising id is sent, only
        // donottrack=1.
        String trackingStatus = "0";
        if (PerfUtils.isLimitAdTrackingEnabled()) {
            trackingStatus = "1";
        }
        if (this.mAdvertisingId != null && !this.mAdvertisingId.isEmpty() && trackingStatus.equals("0")) {
            uriBuilder.appendQueryParameter("o[andadvid]", this.mAdvertisingId);
        }
        if (this.mAdvertisingIdOaid != null && !this.mAdvertisingIdOaid.isEmpty() && trackingStatus.equals("0")) {
            uriBuilder.appendQueryParameter("o[oaid]", this.mAdvertisingIdOaid);
        }
        uriBuilder.appendQueryParameter("donottrack", trackingStatus);
        uriBuilder.appendQueryParameter("connection_type", mConnexion);
        uriBuilder.appendQueryParameter("long", Double.toString(mLongitude));
        uriBuilder.appendQueryParameter("lat", Double.toString(mLatitude));
        if (mAge != null) {
            uriBuilder.appendQueryParameter("age", mAge);
        }
        if (mZip != null) {
            uriBuilder.appendQueryParameter("zip", mZip);
        }
        if (mGender != null) {
            uriBuilder.appendQueryParameter("gender", mGender.getGender());
        }
        // Sizes are sent only as a pair. For example, setAdSize(320, 50) adds w=320 and h=50,
        // while setAdSize(320, 0) adds neither.
        if (mAdSizeWidth > 0 && mAdSizeHeight > 0) {
            uriBuilder.appendQueryParameter("w", "" + mAdSizeWidth);
            uriBuilder.appendQueryParameter("h", "" + mAdSizeHeight);
        }
        if (mVast != null) {
            uriBuilder.appendQueryParameter("c_vast", mVast);
        }
        if (mInfeed != null) {
            uriBuilder.appendQueryParameter("c_infeed", mInfeed);
        }
        if (mParallax != null) {
            uriBuilder.appendQueryParameter("c_parallax", mParallax);
        }
        if (mSCWidth > 0 && mSCHeight > 0) {
            uriBuilder.appendQueryParameter("sc_w", "" + mSCWidth);
            uriBuilder.appendQueryParameter("sc_h", "" + mSCHeight);
        }
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // String.valueOf turns a null operator code into the text null rather than omitting
            // the parameter.
            uriBuilder.appendQueryParameter("mccmnc", String.valueOf(telephonyManager.getNetworkOperator()));
        }
        Resources resources = getContext().getResources();
        // Sends the display density, for example 3.0 on a screen with three pixels per dp.
        uriBuilder.appendQueryParameter("pxratio", String.valueOf(resources.getDisplayMetrics().density));
        if (mCarrierName != null && !mCarrierName.isEmpty()) {
            uriBuilder.appendQueryParameter("carrier", mCarrierName);
        }
        uriBuilder.appendQueryParameter("appName", PerfUtils.getApplicationName(mContext));
        uriBuilder.appendQueryParameter("bundleId", mPackageName);
        if (mLocal != null && !mLocal.isEmpty()) {
            uriBuilder.appendQueryParameter("locale", mLocal);
        }
        uriBuilder.appendQueryParameter("osVersion", android.os.Build.VERSION.RELEASE);
        if (mKeyWord != null && !mKeyWord.isEmpty()) {
            uriBuilder.appendQueryParameter("tgt", mKeyWord);
        }
        if (isVideoContainer) {
            uriBuilder.appendQueryParameter("c_video", "1");
        } else {
            uriBuilder.appendQueryParameter("c_video", "0");
        }

        uriBuilder.appendQueryParameter("gdpr", UtilsCmp.getIABConsentSubjectToGDPR(mContext));

        // The TCF string and its format label are sent together, and only when a string exists.
        String cmpConsentTCF = UtilsCmp.getConsentStringTCF(mContext);
        if (cmpConsentTCF != null) {
            uriBuilder.appendQueryParameter("consent[1][format]", "IABTCF_TCString");
            uriBuilder.appendQueryParameter("consent[1][value]", cmpConsentTCF);
        }

        // Reads a stored consent failure code keyed by the app id. Any exception simply omits the
        // error parameter.
        try {
            // Get Consents Error Code
            String consentFailedError = mContext.getSharedPreferences("com.madvertise.cmp.pref", 0)
                    .getString("Madvertise_Consent_Failed_" + (new AdSharedPreferences(mContext)).getAppId(), null);
            if (consentFailedError != null) {
                uriBuilder.appendQueryParameter("consent[1][error]", consentFailedError);
            }
        } catch (Exception ignored) {}

        // c_omsdk is sent only when the OMID library class is on the classpath; otherwise it is
        // absent rather than 0.
        if (PerfUtils.isClass("com.iab.omid.library.madvertise.Omid")) {
            uriBuilder.appendQueryParameter("c_omsdk", "1");
        }

        // mSeen must be non-null. It holds semicolon-separated key=value pairs that are appended
        // as extra parameters. For example, a=1;b=;c=2=3 adds only a=1, because b= splits into one
        // part and c=2=3 into three.
        String[] queryParams = mSeen.split(";");

        for(int i = 0; i < queryParams.length; ++i) {
            String param = queryParams[i];
            String[] pairs = param.split("=");
            if (pairs.length == 2) {
                String key = pairs[0];
                String value = pairs[1];
                if (key != null && value != null && !key.equals("") && !value.equals("")) {
                    uriBuilder.appendQueryParameter(key, value);
                }
            }
        }
        // Add model and brand (appendQueryParameter encodes them)
        uriBuilder.appendQueryParameter("model", android.os.Build.MODEL);
        uriBuilder.appendQueryParameter("brand", android.os.Build.BRAND);

        //COPPA, OPTOUT Tags
        if (DependencyProvider.INSTANCE.getPrivacySettings().isAgeRestricted())
            uriBuilder.appendQueryParameter("coppa","1");
        else
            uriBuilder.appendQueryParameter("coppa","0");

        // Like coppa above, optout is always sent, as 1 or 0, from the shared privacy settings.
        if (DependencyProvider.INSTANCE.getPrivacySettings().isUserOptOut())
            uriBuilder.appendQueryParameter("optout","1");
        else
            uriBuilder.appendQueryParameter("optout","0");

        // The returned string is the filtered form of the Uri, not the raw builder output.
        return PrivacyUriFilter.filter(uriBuilder.build()).toString();
    }

    public String getConnexion() {
        return mConnexion;
    }

    public String getSeenAdId() {
        return mSeen;
    }

    public String getCarrierName() {
        return mCarrierName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getLocal() {
        return mLocal;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public String getAdvertisingId() {
        // Falls back to the alternative id only when the main id is null. An empty main id is
        // returned as is.
        return mAdvertisingId == null && mAdvertisingIdOaid != null ? mAdvertisingIdOaid : mAdvertisingId;
    }

    public void enableVast() {
        // c_vast is sent as 2, while infeed and parallax are sent as 1.
        mVast = "2";
    }

    public void enableInfeed() {
        mInfeed = "1";
    }

    public void enableParallax() {
        mParallax = "1";
    }

    public void setAdSize(int width, int height) {
        mAdSizeWidth = width;
        mAdSizeHeight = height;
    }

    public int getAdSizeWidth() {
        return mAdSizeWidth;
    }

    public int getAdSizeHeight() {
        return mAdSizeHeight;
    }

    public String getVast() {
        return mVast;
    }

    /**
     * Stores the screen size in density-independent units, truncated. For example, 1080 x 1920 px
     * at density 3.0 gives sc_w 360 and sc_h 640. It must be called before getUrl for sc_w and
     * sc_h to be sent.
     */
    public void setSCWH() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        mSCHeight = (int) (metrics.heightPixels / metrics.density);
        mSCWidth = (int) (metrics.widthPixels / metrics.density);

    }

    public void enableVideo() {
        isVideoContainer = true;
    }

    public Boolean getVideoContainer() {
        return isVideoContainer;
    }

    @Override
    public int describeContents() {
            return 0;
        }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back exactly, so any change
     * must be made in both places. The context, the alternative id, the video flag and the screen
     * size are not written. Gender is stored as its ordinal, with -1 for null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
            out.writeString(mPublisherId);
            out.writeString(mAge);
            out.writeString(mZip);
            out.writeDouble(mLongitude);
            out.writeDouble(mLatitude);
            out.writeInt(mGender == null ? -1 : mGender.ordinal());
            out.writeString(mUserAgent);
            out.writeString(mSeen);
            out.writeString(mCarrierName);
            out.writeString(mPackageName);
            out.writeString(mLocal);
            out.writeString(mConnexion);
            out.writeInt(mAdSizeWidth);
            out.writeInt(mAdSizeHeight);
            out.writeString(mAdvertisingId);
            out.writeString(mVast);
            out.writeString(mInfeed);
            out.writeString(mParallax);
            out.writeString(mKeyWord);
            out.writeString(mRequestType);
        }

        public static final Creator<RequestBuilder> CREATOR = new Creator<RequestBuilder>() {
            @Override
            public RequestBuilder createFromParcel(Parcel in) {
                return new RequestBuilder(in);
            }

            @Override
            public RequestBuilder[] newArray(int size) {
                return new RequestBuilder[size];
            }
        };

        /**
         * A rebuilt instance has a null context, and the fields that were not written keep their
         * initializer defaults, such as isVideoContainer false and screen size -1. The gender
         * ordinal is mapped back through Gender.values().
         */
        protected RequestBuilder(Parcel in) {
            mPublisherId = in.readString();
            mAge = in.readString();
            mZip = in.readString();
            mLongitude = in.readDouble();
            mLatitude = in.readDouble();
            int tmpMGender = in.readInt();
            mGender = tmpMGender == -1 ? null : Gender.values()[tmpMGender];
            mUserAgent = in.readString();
            mSeen = in.readString();
            mCarrierName = in.readString();
            mPackageName = in.readString();
            mLocal = in.readString();
            mConnexion = in.readString();
            mAdSizeWidth = in.readInt();
            mAdSizeHeight = in.readInt();
            mAdvertisingId = in.readString();
            mVast = in.readString();
            mInfeed = in.readString();
            mParallax = in.readString();
            mKeyWord = in.readString();
            mRequestType = in.readString();
        }
}
