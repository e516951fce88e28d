/*
 * Runs one Amazon APS header-bidding request for a banner or interstitial and reports its outcome
 * to an AmazonListener. The constructor reads appKey, SlotUUID, SlotSize and timeoutms from the
 * server parameters and builds a main-looper timeout. It registers the SDK only when TCF consent
 * covers the Amazon vendor id and an app key is present. A create call arms the timeout and sends
 * a DTBAdRequest. Whichever of success, failure or timeout comes first clears mAmazonActive,
 * cancels the timeout and notifies the listener, which is then dropped so later outcomes are
 * ignored. In debug mode a StackHB records start and end codes.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;
import android.os.Handler;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.Server;
import com.zalnelia.bluestack.util.StackHB;
import com.zalnelia.bluestack.util.UtilsCmp;
import com.iab.omid.library.madvertise.Omid;
import com.madvertise.helper.TCFManager;
import com.madvertise.helper.core.tcf.TCString;

public class BiddingHBAmazon {
    private static final String TAG = "BiddingHBAmazon";
    private static final int AMAZON_VENDOR_ID = 793;
    private final boolean mIsModeDebug;
    private String mAppKey;
    private String mSlotUUID;
    private String mSlotSize;
    private AmazonListener mAPSListener;
    /**
     * Single-outcome guard: true until the first load, failure or timeout flips it, after which
     * every later path does nothing.
     */
    private boolean mAmazonActive = true;
    private long mStartTime;
    private StackHB mStackHB;
    private final String mTokenKey;
    /**
     * Bid timeout in milliseconds; stays 1100 unless the server supplies a numeric timeoutms.
     */
    private long mAmazonApsTimeout = 1100L;
    private final Context mContext;
    private Handler mTimeoutHandler;
    private Runnable mRunnable;

    public BiddingHBAmazon(Server server, Context context, AmazonListener listener, String tokenKey, boolean isModeDebug) {

        this.mAPSListener = listener;
        this.mContext = context;
        this.mTokenKey = tokenKey;
        this.mStartTime = System.currentTimeMillis();
        this.mIsModeDebug = isModeDebug;

        // Setup runs inside the constructor, so a null server notifies the listener passed here of
        // failure before any create call.
        initKey(server);
    }

    private void initKey(Server broadSponsoredAdUnit) {

        if (broadSponsoredAdUnit != null) {
            // A missing key leaves its field null; a null app key makes isValidIdAmazon false, and
            // a null SlotSize fails banner parsing.
            this.mAppKey = (String) broadSponsoredAdUnit.getParameter().get("appKey");
            this.mSlotUUID = (String) broadSponsoredAdUnit.getParameter().get("SlotUUID");
            this.mSlotSize = (String) broadSponsoredAdUnit.getParameter().get("SlotSize");
            initSDK(broadSponsoredAdUnit);
        } else {
            amazonApsFail(null, "AdUnit Id NULL");
        }
    }

    private void initSDK(Server broadSponsoredAdUnit) {
        // The timeout and debug stack are built even without consent, so a create call can still
        // fail through amazonApsFail and record a StackHB end code.
        initTimeout(broadSponsoredAdUnit);

        if (this.isValidIdAmazon()) {
            // SDK registration and custom attributes are skipped when consent or the app key is
            // missing.
            AdRegistration.getInstance(this.mAppKey, this.mContext);
            addCustomAttribute();
        }
    }

    private void addCustomAttribute() {
        AdRegistration.addCustomAttribute("omidPartnerName", "Madvertise");
        // The partner version attribute is added only when the OMID library reports a version.
        if (Omid.getVersion() != null) {
            AdRegistration.addCustomAttribute("omidPartnerVersion", Omid.getVersion());
        }
    }

    private void initTimeout(Server broadSponsoredAdUnit) {
        try {
            String amazonApsTimeout = (String) broadSponsoredAdUnit.getParameter().get("timeoutms");
            if (amazonApsTimeout != null) {
                this.mAmazonApsTimeout = Long.parseLong(amazonApsTimeout);
            }
        } catch (Exception e) {
            this.mAmazonApsTimeout = 1100L;
        }

        if (this.mIsModeDebug) {
            // The stack is started with the timeout as a string, for example "1100".
            this.mStackHB = new StackHB("AmazonAPS");
            this.mStackHB.onStart(String.valueOf(this.mAmazonApsTimeout));
        }
        initTimeoutRunnable();
    }

    private void initTimeoutRunnable() {
        // Posting to the main looper makes the timeout runnable run on the UI thread.
        this.mTimeoutHandler = new Handler(this.mContext.getMainLooper());
        mRunnable = () -> {
            // Skips the failure when a result has already ended this bid.
            if (this.mAmazonActive) {
                this.amazonApsFail(null, "Time Out");
            }
        };
    }

    private void scheduleTimeOut() {
        // After cancelTimeOut nulls the handler this does nothing, so a finished instance never
        // re-arms its timeout.
        if (this.mTimeoutHandler != null) {
            this.mTimeoutHandler.postDelayed(mRunnable, this.mAmazonApsTimeout);
        }
    }

    private void cancelTimeOut() {
        if (this.mTimeoutHandler != null) {
            this.mTimeoutHandler.removeCallbacks(mRunnable);
            // Dropping both handler and runnable turns later schedule and cancel calls into
            // no-ops.
            this.mTimeoutHandler = null;
            mRunnable = null;
        }
    }

    public void createBanner(Preference preference) {
        // Resets the clock so the logged elapsed time counts from this request, not from
        // construction.
        this.mStartTime = System.currentTimeMillis();

        // Consent is read again here, so a consent change after construction turns this call into
        // an immediate failure.
        if (this.isValidIdAmazon()) {
            // The timeout is armed before the request, so an SDK that never answers still ends in
            // a "Time Out" failure.
            scheduleTimeOut();
            initGeoLocation(preference);
            initBannerAdRequest();
        } else {
            this.amazonApsFail(null, "Banner AdUnit NULL");
        }
    }

    public void createInterstitial(Preference preference) {
        this.mStartTime = System.currentTimeMillis();

        if (this.isValidIdAmazon()) {
            this.scheduleTimeOut();
            this.initGeoLocation(preference);
            initInterstitialAdRequest();
        } else {
            this.amazonApsFail(null, "Interstitial AdUnit NULL");
        }
    }

    private void initBannerAdRequest() {

        int width;
        int height;
        // SlotSize is expected as "WIDTHxHEIGHT": "300x250" gives width 300 and height 250, and
        // spaces around each part are trimmed.
        try {
            String[] split = mSlotSize.split("x");
            width = Integer.parseInt(split[0].trim());
            height = Integer.parseInt(split[1].trim());
        } catch (NullPointerException | IndexOutOfBoundsException | NumberFormatException e) {
            this.amazonApsFail(null, "Invalid SlotSize");
            return;
        }
        DTBAdRequest loader = new DTBAdRequest();

        loader.setSizes(new DTBAdSize(
                width,
                height,
                this.mSlotUUID));

        loader.loadAd(this.getDTBAdCallback());
    }

    private void initInterstitialAdRequest() {
        DTBAdRequest loader = new DTBAdRequest();
        // Interstitials need only the slot UUID, so no size parsing is involved.
        loader.setSizes(new DTBAdSize.DTBInterstitialAdSize(this.mSlotUUID));
        loader.loadAd(this.getDTBAdCallback());
    }

    private DTBAdCallback getDTBAdCallback() {
        return new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                DebugLog.e(TAG, "Amazon Aps Bid Ad failed. code: " + adError.getCode() + ", message: " + adError.getMessage());
                amazonApsFail(adError, "Failed To Load");
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                // A null response delivered as a success is treated as a load failure.
                if (response != null) {
                    DebugLog.d(TAG, "Amazon Aps Bid Ad Did Load: " + response);
                    amazonApsLoad(response);
                } else {
                    amazonApsFail(null, "Failed To Load");
                }
            }
        };
    }

    private void initGeoLocation(Preference preference) {
        // Geolocation is switched on only when a preference with a location exists; otherwise it
        // is explicitly switched off.
        boolean geoLocationEnable = preference != null && preference.getLocation() != null;
        AdRegistration.useGeoLocation(geoLocationEnable);
    }

    public void enableLogging(boolean eLog) {
        AdRegistration.enableLogging(eLog);
    }

    private boolean isValidIdAmazon() {
        // Both TCF vendor consent and a non-empty app key are required.
        return isVendorEnabled() && this.mAppKey != null && !this.mAppKey.isEmpty();
    }

    private boolean isVendorEnabled() {
        // Returns false when there is no context or no stored TCF string.
        if (this.mContext != null && UtilsCmp.getConsentStringTCF(this.mContext) != null) {
            TCString tcString = TCFManager.sharedInstance.decodedTCF(UtilsCmp.getConsentStringTCF(this.mContext));
            // Purposes consent must decode to a non-null value, but only vendor consent for
            // AMAZON_VENDOR_ID decides the result.
            if (tcString != null && tcString.getVendorConsent() != null && tcString.getPurposesConsent() != null) {
                return tcString.getVendorConsent().contains(AMAZON_VENDOR_ID);
            }
        }
        return false;
    }

    private void amazonApsLoad(DTBAdResponse response) {
        if (this.mAmazonActive) {
            this.mAmazonActive = false;
            this.cancelTimeOut();
            // The guard flips and the timeout is removed before the listener runs, so no other
            // path can report a second outcome.
            this.loadStack();
            this.apsLoadListener(response);
        }
    }

    private void loadStack(){
        if(this.mIsModeDebug) {
            DebugLog.d(TAG, "Amazon Load - End Task In " + (System.currentTimeMillis() - this.mStartTime));
            // End code "1" marks a load; failStack records "2" or "3".
            this.mStackHB.onEnd("1");
        }
    }

    private void apsLoadListener(DTBAdResponse response) {
        if (this.mAPSListener != null) {
            if (response != null) {
                this.mAPSListener.loadAmazon(response, this.mTokenKey, this.mStackHB);
            } else {
                this.mAPSListener.failAmazon(null, this.mTokenKey, this.mStackHB);
            }
        }
        // Clearing the listener keeps notification one-shot.
        this.mAPSListener = null;
    }

    private void amazonApsFail(AdError adError, String reason) {

        if (this.mAmazonActive) {
            this.mAmazonActive = false;
            cancelTimeOut();
            this.failStack(reason);
            apsFailListener(adError);
        }
    }

    private void failStack(String reason){
        // Elapsed time is logged even outside debug mode.
        DebugLog.d(TAG, "Amazon Fail - End Task In " + (System.currentTimeMillis() - this.mStartTime));
        if (this.mIsModeDebug) {
            // Only the exact reason "Time Out" records code "3"; every other reason records "2".
            if("Time Out".equals(reason)){
                if(this.mStackHB != null) {
                    this.mStackHB.onEnd("3");
                }
            } else {
                if(this.mStackHB != null) {
                    this.mStackHB.onEnd("2");
                }
            }
        }
    }

    private void apsFailListener(AdError adError) {
        if (this.mAPSListener != null) {
            this.mAPSListener.failAmazon(adError, this.mTokenKey, this.mStackHB);
        }
        this.mAPSListener = null;
    }
}
