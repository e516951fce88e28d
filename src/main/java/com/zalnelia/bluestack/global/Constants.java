/*
 * Holds the SDK's shared constants, grouped into nested static classes by area: web service URLs
 * and timeouts, tracking payload keys and status codes, user-facing messages, vendor names and the
 * names of optional classes. Besides BASE_URL, which reads a system property once when the class
 * loads, only the three WebService URL helpers compute anything. They join BASE_URL, the version
 * with any -SNAPSHOT suffix removed, and a path. Static final fields set from literals are
 * compile-time constants, so their values are copied into the code that uses them, and changing
 * one means rebuilding that code. DEBUG_MODE and MARGIN_TOP_PARALEX are not final and can change
 * at runtime.
 */
package com.zalnelia.bluestack.global;

public class Constants {
    /**
     * Max requet to send for event 2 messenger
     */
    public static final int MAX_EVENT_SEND = 2;
    /**
     * This is the sdk version
     */
    public static final String SDK_VERSION = "v6.1.0";
    /**
     * INITV used to crypt tokens
     */
    public static final String INITV = "386E3AC0000C0A080123456789ABCDEF";
    /**
     * Bad request status code
     */
    public static final int STATUS_BAD_REQUEST = 400;
    /**
     * Status code
     */
    public static final int STATUS_CODE_OK = 200;
    /**
     * 304 is the HTTP Not Modified status, which a server sends for a conditional request when the
     * cached copy is still current; it sits beside the 200 and 400 codes above.
     */
    public static final int STATUS_DISPATCHER_NOT_MODIFIED = 304;
    /**
     * Date format.
     */
    public static final String DATE_FORMAT_KEY = "EEE, dd MMM yyyy HH:mm:ss z";
    /**
     * User agent pattern.
     */
    public static final String USER_AGENT_PATTERN = "Mozilla/5.0 (Linux; U; Android %1$s; %2$s; " +
            "%3$s Build/%4$s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

    /*
     * PERFORMANCES FILE
     * */
    public static final String PERF_SDK = "mngperf";
    /**
     * Short literal key names listed under the performance heading with PERF_SDK; none of them has
     * formatting placeholders.
     */
    public static final String TAG_PERF_PX = "pxratio";
    public static final String TAG_PERF_MCC = "mccmnc";
    /**
     * Script and sync file names held as plain text; OM_FILE_NAME carries a version suffix inside
     * the name, so a new script version needs a new value here.
     */
    public static final String OM_FILE_NAME = "omsdk-v1.js";
    public static final String SYNC_FILE_NAME = "synccore.js";
    public static final String SYNC_FILE_TAG = "sync";
    /**
     * Integer 1000; dividing a count by it shifts the value by three decimal places, e.g. 5000
     * becomes 5, and multiplying by it reverses that.
     */
    public static final int CONV_MILL_SECONDE = 1000;
    
    /**
     * Messaging sdk String
     */
    public static final String CREATE_BANNER = "createBanner";
    /**
     * Message names, one per ad format, each made of create followed by the format, in the same
     * scheme as CREATE_BANNER above.
     */
    public static final String CREATE_INTERSTITIAL = "createInterstitial";
    public static final String CREATE_NATIVE = "createNative";
    public static final String CREATE_INFEED = "createInfeed";
    public static final String CREATE_APP_OPEN = "createAppOpen";
    public static final String CREATE_REWARDED_VIDEO = "createRewardedVideo";
    public static final String CREATE_THUMBNAIL = "createThumbnail";
    public static final String CREATE_SYNC = "createSync";
    /**
     * These two are source identifiers, not action names like the create values above.
     */
    public static final String SAS_SDK = "smartAdserverRtbHBinApp";
    public static final String CRITEO_SDK = "criteo";

    /*
     * OM sdk Messaging String
     */
    public static class OM_SDK {
        /**
         * OMID_PRTNER_TAG and OMID_PRTNER_VER hold key names ending in Name and Version, while
         * OMID_PRTNER_NAME holds the partner name value itself, not a key.
         */
        public static final String OMID_PRTNER_TAG = "omidPartnerName";
        public static final String OMID_PRTNER_NAME = "ExampleAds";
        public static final String OMID_PRTNER_VER = "omidPartnerVersion";
    }

    /*
     * Criteo sdk Messaging String
     */
    public static class Criteo {
        /**
         * Inside this nested class, CREATE_BANNER, CREATE_NATIVE and CREATE_INFEED hide the outer
         * fields of the same names, but they hold the same text, so either one gives the same
         * string.
         */
        public static final String CREATE_INTER = "createInterstitial";
        public static final String IS_LOAD_INTER = "isAdLoaded";
        public static final String CREATE_BANNER = "createBanner";
        public static final String CREATE_NATIVE = "createNative";
        public static final String CREATE_INFEED = "createInfeed";
        public static final String SHOW_INTER = "show";
        /**
         * The four BUILD_ values share one suffix and differ only in the ad-format prefix:
         * interstitial, nativeAd, banner and infeed.
         */
        public static final String BUILD_INTER = "interstitialBuildCriteo";
        public static final String BUILD_NATIVE = "nativeAdBuildCriteo";
        public static final String BUILD_BANNER = "bannerBuildCriteo";
        public static final String BUILD_INFEED = "infeedBuildCriteo";
        /**
         * RELEASE_MEMORY is the only entry in this group that is not tied to one ad format.
         */
        public static final String RELEASE_MEMORY = "releaseMemory";

    }

    /*
     * WebService's Messaging String
     */
    public static class WebService {
        /**
         * Ends with "/" so the URL helpers below append the version without adding a separator.
         * The setting bluestack.dispatcher.url points it at another server.
         */
        public static final String BASE_URL = System.getProperty("bluestack.dispatcher.url", "https://dispatcher.sdk.example/");
        /**
         * CURRENCY
         */
        public static final String CURRENCY_EUR = "EUR";
        /**
         * Two request timeouts: the send value, 15000, is three times the dispatcher value, 5000.
         * The unit is fixed by the code that reads them.
         */
        public static final int DISPATCHER_REQUEST_TIMEOUT = 5000;
        public static final int SEND_REQUEST_TIME_OUT = 15000;
        /**
         * Hyphenated names in the style of HTTP header fields such as EXPIRES_KEY below; they hold
         * names, not interval values.
         */
        public static final String AD_REQUEST_RSY_INTERVAL = "Adrequest-Rsync-Interval";
        public static final String AD_EVENT_RSY_INTERVAL = "Event-Rsync-Interval";
        /**
         * The key text is android-id even though the field name speaks of an advertising ID, so
         * code must use the literal as it stands.
         */
        public static final String ADVERTISING_ID = "android-id";

        /**
         * Builds the base, the version and the event path, in that order. SDK_VERSION v6.1.0 has
         * no -SNAPSHOT suffix, so eventUrl of click gives BASE_URL followed by v6.1.0/event/click.
         * A null name is joined as the text null and does not throw.
         */
        public static String eventUrl(String name) {
            return BASE_URL + SDK_VERSION.replace("-SNAPSHOT", "") + "/event/" + name;
        }

        /**
         * Same prefix as eventUrl, then adrequest-adn and the ad unit id, so for id 42 the tail is
         * v6.1.0/adrequest-adn/42. The id is joined as is, with no URL encoding, so a slash inside
         * it adds a path segment.
         */
        public static String adrequestUrl(String adUnitId) {
            return BASE_URL + SDK_VERSION.replace("-SNAPSHOT", "") + "/" + "adrequest-adn" + "/" + adUnitId;
        }

        /**
         * Puts name straight after the version with no fixed path segment between them, e.g.
         * initUrl of config ends in v6.1.0/config. The replace runs again on every call and always
         * gives the same result, because SDK_VERSION never changes.
         */
        public static String initUrl(String name) {
            return BASE_URL + SDK_VERSION.replace("-SNAPSHOT", "") + "/" + name;
        }

        /**
         * Expires is the standard HTTP response header that says when a cached response goes
         * stale. DATE_FORMAT_KEY above has the same day, date, time and zone layout as HTTP dates.
         */
        public static final String EXPIRES_KEY = "Expires";
    }

    /**
     * Not final, so it starts false, the default for a static boolean, and any code can change it
     * at runtime; every reader shares this one value.
     */
    public static boolean DEBUG_MODE;
    /**
     * String flags compared as text: MODE_DEBUG_OFF and TRACKING_OFF both hold 0 and TRACKING_ON
     * holds 1, so a value such as 00 matches neither.
     */
    public static final String MODE_DEBUG_OFF = "0";
    public static final String TRACKING_OFF = "0";
    public static final String TRACKING_ON = "1";

    /*
     * TrackingRequest's Messaging String
     */
    public static class Tracking {

        /**
         * Key names for tracking payloads; each constant holds key text, not a value.
         */
        public static final String CURRENT_CAPPING = "currentCapping";
        /**
         * The pattern letters give the date, a literal T, the time, six S letters for the fraction
         * field and Z for the zone offset; what the six S letters print depends on which formatter
         * parses the pattern.
         */
        public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ";
        public static final String AD_ADAPTER = "adapter";
        public static final String AD_SERVER = "adserver";
        /**
         * GDPR_UID_ACTIVE holds the value 1 and is not a key, unlike the key names around it.
         */
        public static final String GDPR_UID_ACTIVE = "1";
        public static final String OS = "os";
        public static final String OS_VERSION = "osVersion";
        public static final String START = "start";
        public static final String END = "end";
        public static final String DURATION = "duration";
        public static final String PRIORITY = "priority";
        public static final String EVENT = "event";
        public static final String MAX_CAPPING = "maxCapping";
        /**
         * ANDROID holds value text, written Android, and is not a key like the fields around it.
         */
        public static final String ANDROID = "Android";
        public static final String PLACEMENT_ID = "placementId";
        public static final String USER_AGENT = "ua";
        public static final String VERSION = "version";
        public static final String LOCALE = "locale";
        public static final String APP_ID = "appid";
        public static final String STACK = "stack";
        public static final String TIME_OUT = "timeout";
        public static final String CONNEXION = "connexion";
        /**
         * This delay value is negative, so it cannot clash with any zero or positive delay.
         */
        public static final int SEND_DELAY_INIT = -1;
        public static final String LOCATION = "location";
        public static final String DEVEICE_ID = "deviceId";
        public static final String METHODE = "method";
        public static final String APP_NAME = "appName";
        /**
         * Consent values kept as text: SPECIAL_FEACTURES_ON holds 11 and PURPOSE_ON holds 1, so
         * they compare as strings, not numbers.
         */
        public static final String SPECIAL_FEACTURES_ON = "11";
        public static final String PURPOSE_ON = "1";
        public static final String CARRIER_NAME = "carrier_name";
        public static final String CONSENT = "consent";
        public static final String STATUS = "status";
        public static final String PREFERENCES = "preferences";
        public static final String PACKAGE = "bundleId";
        public static final String KEYWORD = "keyword";
        public static final String NAME = "name";
        /**
         * Single-letter keys n and p; RRQUEST_ELEMENTS_REQUEST_TIMES and RRQUEST_ELEMENTS_POSITION
         * below reuse the same letters, so the constant names differ but the key text written out
         * is the same.
         */
        public static final String RRQUEST_NUMBER = "n";
        public static final String RRQUEST_PLACEMNT = "p";
        /**
         * The integer statuses 1, 2 and 3 mirror STATUS_SUCCESS, STATUS_NO_AD and STATUS_TIMEOUT
         * below; for a no-ad result the int is 2, and String.valueOf(2) equals STATUS_NO_AD.
         */
        public static final int RRQUEST_STATUS_SUCCESS = 1;
        public static final int RRQUEST_STATUS_NO_AD = 2;
        public static final int RRQUEST_STATUS_FAILED_WITH_TIMEOUT = 3;
        public static final String STATUS_SUCCESS = "1";
        public static final String STATUS_NO_AD = "2";
        public static final String STATUS_TIMEOUT = "3";

        /**
         * One-letter keys for each element entry: e for the elements, p position, n request count,
         * a ad server and s status.
         */
        public static final String RRQUEST_ELEMENTS = "e";
        public static final String RRQUEST_ELEMENTS_POSITION = "p";
        public static final String RRQUEST_ELEMENTS_REQUEST_TIMES = "n";
        public static final String RRQUEST_ELEMENTS_AD_SERVER = "a";
        public static final String RRQUEST_ELEMENTS_STATUS = "s";

        /**
         * Event payload keys; EVENT_WIDTH and EVENT_HEIGHT below are shortened to w and h.
         */
        public static final String EVENT_FRAME = "frame";
        public static final String EVENT_AUTODISPLAY = "autoDisplay";
        /**
         * GENDER is the key, and GENDER_MALE, GENDER_FEMALE and GENDER_UNKONOWN are its three
         * one-letter values M, F and U.
         */
        public static final String GENDER = "gender";
        public static final String GENDER_MALE = "M";
        public static final String GENDER_FEMALE = "F";
        public static final String GENDER_UNKONOWN = "U";

        public static final String AGE = "age";

        public static final String LANGUAGE = "language";

        public static final String EVENT_WIDTH = "w";

        public static final String EVENT_HEIGHT = "h";

        /**
         * lat and lon are key names only; no coordinate values are held here.
         */
        public static final String LAT = "lat";

        public static final String LON = "lon";

        /**
         * Flag keys hb and parallax, named with TAG_ instead of EVENT_ like the keys around them.
         */
        public static final String TAG_HB = "hb";

        public static final String TAG_PARALLAX = "parallax";
        
        /**
         * EVENT_STATUS holds the same text, status, as STATUS above, so both name one key. The
         * codes are strings: 1 ok, 2 wrong placement, 3 capped, 5 no internet, 7 missing adapter,
         * 8 ignored, 9 incomplete, 10 blocked by GDPR and -1 failure. Compare them with equals on
         * the whole string, since 1 is a prefix of 10.
         */
        public static final String EVENT_STATUS = "status";
        public static final String EVENT_STATUS_OK = "1";
        public static final String EVENT_STATUS_CAPPED = "3";
        public static final String EVENT_STATUS_EVENT_BLOCKED_BY_GDPR = "10";
        public static final String EVENT_STATUS_KO = "-1";
        public static final String EVENT_STATUS_WRONG_PLACEMENT_ID = "2";
        public static final String EVENT_STATUS_NO_INTERNET = "5";
        public static final String EVENT_STATUS_IGNORED = "8";
        public static final String EVENT_STATUS_MISSING_ADAPTER = "7";
        public static final String EVENT_STATUS_EVENT_INCOMPLETE = "9";

        /**
         * Bid outcome codes reuse the digits 1, 2 and 3, so their meaning depends on the key they
         * sit under, not on the text alone.
         */
        public static final String EVENT_STATUS_BID_OK = "1";
        public static final String EVENT_STATUS_BID_NOT = "2";
        public static final String EVENT_STATUS_BID_OUT = "3";

    }
    /*
     * Errors Messaging String
     */
    public static class Message {
        /**
         * Fail Message
         */
        public static final String FAIL_LOAD = "Failed To Load";
        /**
         * TimeOut
         */
        public static final String TIME_OUT = "Time Out";
        /**
         * TIME_OUT_MESG holds the same text as TIME_OUT, so either gives Time Out.
         */
        public static final String TIME_OUT_MESG = "Time Out";
        /**
         * Nulls
         */
        public static final String ID_NULL = "AdUnit Id NULL";
        /**
         * User-facing error texts for a wrong or null ad unit id, most of them one per ad format.
         */
        public static final String SMART_ID_ERR = "Verify your Smart Ids";
        public static final String BANNER_NULL = "Banner AdUnit NULL";
        public static final String INFEED_NULL = "Infeed AdUnit NULL";
        public static final String VID_NULL = "Video AdUnit NULL";
        public static final String INTER_NULL = "Interstitial AdUnit NULL";
    }

    /*
     * AD Fail interface
     */
    public static class Fail {
        /**
         * Failure texts, one per ad format, each ending in Did Fail; they hold words only, with no
         * error code.
         */
        public static final String BANNER_FAIL = "Banner Did Fail";
        public static final String INFEED_FAIL = "Infeed Did Fail";
        public static final String INTER_FAIL = "Interstitial Did Fail";
        public static final String NATIVE_FAIL = "Native Did Fail";
        public static final String VIDEO_FAIL = "Rewarded Video Did Fail";
    }

    /*
     * GDPR Package
     */
    public static class GdprVendors {
        /**
         * Vendor display names; the field names mix lower camel case and capitalised forms, so
         * refer to them exactly as declared.
         */
        public static final String appLovin = "AppLovin";
        public static final String facebookAudience = "Facebook Audience Network";
        public static final String dfp = "Google Mobile Ads";
        public static final String AdColony = "AdColony";
        public static final String Mopub = "Mopub";
        public static final String retency = "Retency";
        public static final String amazonPublisherService = "Amazon Advertising";
    }

    /*
     * AD GDPR PARAM
     */
    public static class DFP {
        /**
         * Key and value pair npa and 1; the value is the string 1, not a number or a boolean.
         */
        public static final String NPA_TAG = "npa";
        public static final String NPA_VALUE = "1";
    }

    /**
     * Fully qualified class names and a few method names, held as strings so that code can look up
     * optional dependencies by name without linking against them.
     */
    public static class Library {
        // FB
        public static final String FB = "com.facebook.ads.AudienceNetworkAds";
        // Hauwei
        public static final String HUAWEI_ID_OID = "getId";
        /**
         * These hold method names, not class names, unlike most entries in this class.
         */
        public static final String HUAWEI_LIMIT_OID = "getLimitAdTrackingEnabled";
        public static final String HUAWEI_HMS_AVAILABLE = "isHmsAvailable";
        public static final String HUAWEI_OID = "getAdvertisingOAIDId";
        /**
         * Entries ending in _MID name classes inside this SDK's own mediation package, while the
         * paired entries without that suffix name the vendor's own class.
         */
        public static final String HUAWEI_MID = "com.zalnelia.bluestack.mediation.huawei.MNGH";
        // OGURY
        public static final String OGURY = "io.presage.Presage";
        public static final String OGURY_MID = "com.zalnelia.bluestack.mediation.ogury.MNGOguryAdapter";
        // ADCOLONY
        public static final String ADCOLONY = "com.adcolony.sdk.AdColony";
        public static final String ADCOLONY_MID = "com.zalnelia.bluestack.mediation.adcolony.MAdvertiseAdColonyAdapter";
        // ADVERTISING
        public static final String ADVERTISING = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
        // DATA LOCATION
        public static final String DATA_LOCATION = "com.madvertiselocation.MadvertiseLocation";
        // SYNC
        public static final String SYNC = "tv.sync.syncdisplay.SyncClient";
        // CRITEO
        public static final String CRITEO = "com.criteo.publisher.Criteo";
        /**
         * CRITEO_INT points into this SDK's mediation package, while OM_SDK names an Open
         * Measurement class outside it.
         */
        public static final String CRITEO_INT = "com.zalnelia.bluestack.mediation.criteo.BluestackCriteoInit";
        public static final String OM_SDK = "com.iab.omid.library.madvertise.Omid";
        // In App Bidding
        public static final String IN_APP_BIDDING = "com.zalnelia.bluestack.mediation.InAppHeaderBiddingAdapter";
        /**
         * Some networks have an initializer and adapter pair. Each string must match the class's
         * package and simple name exactly, because a renamed or moved class no longer matches.
         */
        public static final String APP_LOVIN_INITIALIZER = "com.zalnelia.bluestack.mediation.applovin.AppLovinAdapterInitializer";
        public static final String APP_LOVIN_ADAPTER = "com.zalnelia.bluestack.mediation.applovin.AppLovinAdapter";
        public static final String CALLARA = "com.zalnelia.bluestack.mediation.CallaraAdapter";
        public static final String AD_MOB_INITIALIZER = "com.zalnelia.bluestack.mediation.AdMobAdapterInitializer";
        public static final String AD_MOB = "com.zalnelia.bluestack.mediation.AdMobAdapter";
        public static final String AD_MANAGER = "com.zalnelia.bluestack.mediation.AdManagerAdapter";
        /**
         * Both name vendor classes, not adapters from this SDK's mediation package.
         */
        public static final String AMAZON_APS = "com.amazon.device.ads.DTBAdRequest";
        public static final String AMAZON = "com.amazon.device.ads.DTBAdUtil";
        public static final String BID_MACHINE_INITIALIZER = "com.zalnelia.bluestack.mediation.bidmachine.BidMachineAdapterInitializer";
        public static final String BID_MACHINE_ADAPTER = "com.zalnelia.bluestack.mediation.bidmachine.BidMachineAdapter";
        public static final String RETENCY = "com.retency.RetencySDK";
        /**
         * Adapters that sit directly in the base mediation package, with no network subpackage.
         */
        public static final String PERF = "com.zalnelia.bluestack.mediation.PerfAdapter";
        public static final String PREBID_INITIALIZER = "com.zalnelia.bluestack.mediation.PrebidAdapterInitializer";
        public static final String BIDDING = "com.zalnelia.bluestack.mediation.BiddingAdapter";

    }

    /*
     *  Values
     */
    public static final int RAND_MAX = 100000;
    /**
     * FB_SDK and FB_BIDD_SDK hold the same text, so comparing either one against a name gives the
     * same result.
     */
    public static final String FB_SDK = "FBInAppBidding";
    public static final String FB_BI_SDK = "madvertise-ssp";
    public static final String IMPROVE_DIGITAL_SDK = "improveDigital";
    /**
     * A colour in #RRGGBB hex form, the form android.graphics.Color.parseColor accepts.
     */
    public static final String APPS_FIRE_DEF_COLOR = "#ff0097";
    public static final String ADMOB_SDK = "adMob";
    public static final String APS_SDK = "AmazonAPS";
    public static final String FB_BIDD_SDK = "FBInAppBidding";
    public static final String BROADCAST_TAG = "message";
    /**
     * TIME_OUT_HB is 350 more than TIMEOUT_DELAY, counted in whatever unit the code that reads
     * them uses.
     */
    public static final int TIME_OUT_HB = 1100;
    public static final int TIMEOUT_DELAY = 750;
    /**
     * Separators for keyword strings: a size joins width and height with x, so DEFAULT_WIDTH and
     * DEFAULT_HEIGHT give 320x50. A pair joins key and value with =, and pairs are split on ;, as
     * in a=1;b=2.
     */
    public static final String KEYWORD_SPLIT_SIZE = "x";
    public static final String KEY_VALUE_SPLIT_CHAR = "=";
    /**
     * Square-bracket delimiters, the opening [ and the closing ].
     */
    public static final String KEY_VALUE_SPLIT_CHAR_D = "[";
    public static final String KEY_VALUE_SPLIT_CHAR_G = "]";
    public static final String KEYWORD_SPLIT_CHAR = ";";
    /**
     * DEFAULT_GLOBAL_TIME_OUT is three times DEFAULT_TIME_OUT, and both are plain ints whose unit
     * is set by the code that reads them.
     */
    public static final int DEFAULT_GLOBAL_TIME_OUT = 3000;
    public static final int DEFAULT_TIME_OUT = 1000;
    /**
     * Keyword prefixes that each end in =, so a value is joined straight on; e.g. KEYWORD_SAS_P
     * plus 12 gives sas_p=12. KEYWORD_LOCATION, which holds params with no =, is the one
     * exception.
     */
    public static final String TYPE_SEMANTIC = "semantic=";
    public static final String KEYWORD_SAS_C = "sas_c=";
    public static final String KEYWORD_SAS_P = "sas_p=";
    public static final String KEYWORD_CRITEO_DU = "criteo_du=";
    public static final String KEYWORD_CRITEO_B = "criteo_tk=";
    public static final String KEYWORD_CRITEO_P = "criteo_p=";
    public static final String KEYWORD_FACE_PROP = "fb_prop=";
    public static final String KEYWORD_FACE_TOKEN = "fb_bt=";
    public static final String KEYWORD_FACE_PID = "fb_pid=";
    public static final String KEYWORD_LOCATION = "params";
    public static final String KEYWORD_BHB_TOKEN = "bhb_tk=";
    /**
     * Default ad size, 320 by 50; the height equals AD_MAX_HEIGHT_50 below.
     */
    public static final int DEFAULT_WIDTH = 320;
    public static final int DEFAULT_HEIGHT = 50;

    /**
     * Android manifest permission names, equal to the strings in android.Manifest.permission.
     */
    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String IN_ALL_ON = "1";
    /**
     * NOT_ACTIVE is -1, like the capping sentinels below, so a check for -1 alone cannot tell
     * these fields apart.
     */
    public static final int NOT_ACTIVE = -1;
    //Ad type
    public static final int IS_BANNER = 1;
    /**
     * Ad type codes 1 to 5, each distinct; 0 is not used, so it never matches a valid type.
     */
    public static final int IS_INTERSTITIAL = 2;
    public static final int IS_INFEED = 3;
    public static final int IS_REWARDED = 4;
    public static final int IS_NATIVE = 5;

    //Priority
    public static final int PRIORITY_START = 0;
    /**
     * Holds key text in camel case that starts with an upper-case letter, unlike most keys here.
     */
    public static final String IS_CROSS_PLATFORM_NATIVE_AD = "IsCrossPlatformNativeAd";

    //ADMOB
    public static final String IN_APP_BIDDING = "banner-inapp-bidding";
    /**
     * The banner and interstitial values end in -inapp-bidding, while the video value is just
     * rewardedvideo.
     */
    public static final String IN_APP_BIDDING_VIDEO = "rewardedvideo";
    public static final String IN_APP_BIDDING_INTER = "interstitial-inapp-bidding";

    //Capping value
    public static final int CAPPING_NOT_SET = -1;
    /**
     * -1 marks a capping, shift or refresh rate that has no value, so any real setting must be
     * zero or more to be told apart from it.
     */
    public static final int CAPPING_SHIFT_NOT_SET = -1;
    public static final int REFRESH_RATE_NOT_SET = -1;

    //Filter size
    public static final int AD_MAX_200 = 200;
    /**
     * Filter bounds 200, 250 and 130 for icons; the unit comes from the code that compares against
     * them.
     */
    public static final int AD_MAX_250 = 250;
    public static final int AD_MAX_ICON_SIZE = 130;
    //size Banner
    public static final int AD_MAX_HEIGHT_50 = 50;
    /**
     * Banner heights 50, 90, 250 and 300; AD_MAX_HEIGHT_250 holds the same number as AD_MAX_250
     * above but under a separate name.
     */
    public static final int AD_MAX_HEIGHT_90 = 90;
    public static final int AD_MAX_HEIGHT_250 = 250;
    public static final int AD_MAX_HEIGHT_300 = 300;
    /**
     * Not final, so a margin set at runtime replaces the default of 60 for every reader.
     */
    public static int MARGIN_TOP_PARALEX = 60;

    /**
     * The L suffix makes this a long, so 2592000 times 1000 stays exact at 2592000000, which is
     * above Integer.MAX_VALUE 2147483647.
     */
    public static final long MAX_SAVE_AD_ID = 2592000L;
}
