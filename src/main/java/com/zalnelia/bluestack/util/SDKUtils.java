/*
 * Stateless static helpers the SDK shares: number and date parsing, dp and pixel conversion,
 * device and network state, consent, reflection checks, view snapshots, and the keyword string
 * sent to the ad server. Most failures come back as marker values such as -1, null, "" or "-"
 * rather than exceptions, so callers must check for them.
 */
package com.zalnelia.bluestack.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.service.AnalyticsService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Device, date and reflection helpers shared by the SDK.
 */
public final class SDKUtils {
    private static final String TAG = "SDKUtils";

    /**
     * The private constructor prevents instances.
     */
    private SDKUtils() {
    }

    /** The number a config parameter holds, or -1 when it is missing or not a number. */
    public static int stringToInt(String value) {
        try {
            // Integer.parseInt throws NumberFormatException for null too, so null, "", "abc" and
            // an overflowing "3000000000" all give -1, which can't be told apart from a real -1.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The number a config parameter holds, or -1 when it is missing or not a number. */
    public static long stringToLong(String value) {
        try {
            // The same rules as stringToInt, on the long range.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        // density is pixels per dp, e.g. 1.5 on an hdpi screen, so 10 dp gives 15 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float convertDpToPixel(int dp, Context context) {
        return convertDpToPixel((float) dp, context);
    }

    public static float convertPixelsToDp(float px, Context context) {
        // The inverse of convertDpToPixel: 15 px at density 1.5 gives 10 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * A vendor is enabled unless the stored TC string gives neither vendor nor purpose consent.
     */
    public static boolean vendorEnabled(Context context, String vendorName) {
        tcf.TcfConsent consent = tcfparser.TcfConsentParser.INSTANCE.parse(UtilsCmp.getConsentStringTCF(context));
        // When the parser returns null the vendor counts as enabled; only a consent whose vendor
        // and purpose sets are both empty disables it.
        return consent == null || !(consent.getVendorConsent().isEmpty() && consent.getPurposesConsent().isEmpty());
    }

    public static boolean isClass(String className) {
        try {
            // LinkageError also counts as absent, covering a class that exists but fails to link
            // or initialise.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the device is treated as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isMyServiceRunning() {
        return AnalyticsService.isServiceRuning();
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    public static Bitmap getBitmapFromView(View view) {
        // UNSPECIFIED specs let the view take its natural size, whatever its parent allows.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Clamped to 1 because Bitmap.createBitmap throws on a zero width or height, as for an
        // empty view.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        // Laid out at the origin so draw() covers exactly the bitmap's area.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static String getStringTimeStamp(String pattern, Date date) {
        // A new formatter each call, since SimpleDateFormat isn't thread-safe; Locale.US keeps
        // digits and names the same on every device.
        return date == null ? null : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static long getDateDifferance(Date start, Date end, TimeUnit timeUnit) {
        // end minus start, so negative when end is earlier; convert truncates, e.g. 90000 ms in
        // MINUTES gives 1.
        return timeUnit.convert(end.getTime() - start.getTime(), TimeUnit.MILLISECONDS);
    }

    /**
     * Parses an HTTP date (Constants.DATE_FORMAT_KEY); null when it can't be parsed.
     */
    public static Date getDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(Constants.DATE_FORMAT_KEY, Locale.US).parse(date);
        } catch (Exception e) {
            DebugLog.e(TAG, "Unable to parse date " + date);
            return null;
        }
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * Now, in ISO 8601 with the time zone offset.
     */
    public static String getCurrentTimeStamp() {
        // The Z pattern gives an offset without a colon, such as +0200, after the milliseconds.
        return getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSZ", new Date());
    }

    public static String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // "-" stands for no active connection.
        if (info == null || !info.isConnected()) {
            return "-";
        }
        // Wi-Fi is checked first because the subtype only grades mobile links; any subtype not
        // listed below, unknown included, reports 3G.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label is a plain string; if nonLocalizedLabel is null as well,
        // String.valueOf yields the text "null".
        return stringId == 0 ? String.valueOf(applicationInfo.nonLocalizedLabel) : context.getString(stringId);
    }

    public static String buildUserAgent() {
        // Fills the pattern's placeholders in order: OS release, default locale, device model and
        // build ID.
        return String.format(Constants.USER_AGENT_PATTERN, Build.VERSION.RELEASE,
                Locale.getDefault().toString(), Build.MODEL, Build.ID);
    }

    /**
     * The Google advertising id, read by reflection; empty when the Play services library is absent
     * or can't answer.
     */
    public static String getAdvertisingId(Context context) {
        try {
            // Reached by reflection so the SDK runs without Play services; the static method is
            // invoked with a null receiver.
            Object info = Class.forName(Constants.Library.ADVERTISING)
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Exception | LinkageError e) {
            DebugLog.d(TAG, "Advertising id unavailable: " + e);
            return "";
        }
    }
    /**
     * The header bidders' answers as the ad server's keywords, "key=value" pairs joined by ";":
     * the Amazon key-values, then the display SDK's price and currency, Criteo's price, token and
     * display URL, the Audience Network's bidder token, placement and property, and the bidding
     * token. A null or empty value is left out.
     */
    public static String getKeywords(java.util.Map<String, java.util.List<String>> amazonParams, String sasPrice, String sasCurrency,
                                     String criteoPrice, String criteoTokenKey, String perfToken, String criteoDisplayUrl,
                                     String fbBidToken, String fbPlacementId, String fbPropertyId) {
        StringBuilder keywords = new StringBuilder();
        if (amazonParams != null) {
            for (java.util.Map.Entry<String, java.util.List<String>> entry : amazonParams.entrySet()) {
                // Each key gets the key-value separator appended and its values joined by commas,
                // so a key with values [a, b] adds the key, the separator and "a,b"; an empty list
                // joins to "" and is skipped.
                appendKeyword(keywords, entry.getKey() + Constants.KEY_VALUE_SPLIT_CHAR, String.join(",", entry.getValue()));
            }
        }
        appendKeyword(keywords, Constants.KEYWORD_SAS_P, sasPrice);
        appendKeyword(keywords, Constants.KEYWORD_SAS_C, sasCurrency);
        appendKeyword(keywords, Constants.KEYWORD_CRITEO_P, criteoPrice);
        appendKeyword(keywords, Constants.KEYWORD_CRITEO_B, criteoTokenKey);
        appendKeyword(keywords, Constants.KEYWORD_CRITEO_DU, criteoDisplayUrl);
        appendKeyword(keywords, Constants.KEYWORD_FACE_TOKEN, fbBidToken);
        appendKeyword(keywords, Constants.KEYWORD_FACE_PID, fbPlacementId);
        appendKeyword(keywords, Constants.KEYWORD_FACE_PROP, fbPropertyId);
        // The bidding token goes last, whatever its place among the parameters.
        appendKeyword(keywords, Constants.KEYWORD_BHB_TOKEN, perfToken);
        return keywords.toString();
    }

    private static void appendKeyword(StringBuilder keywords, String key, String value) {
        if (value != null && !value.isEmpty()) {
            // The separator goes only before entries after the first, so there is none at either
            // end, and all-empty input gives "".
            keywords.append(keywords.length() > 0 ? Constants.KEYWORD_SPLIT_CHAR : "").append(key).append(value);
        }
    }
}
