/*
 * Collects string constants that name ad networks and the parameter keys read from their
 * configuration, so that every lookup uses one spelling. Values are case-sensitive, and several
 * constants share the same value, so a key match cannot tell those constants apart.
 */
package com.zalnelia.bluestack.util;

public class Parameter {
    /**
     * Network names mix lower case, camel case and capitalised forms, and String.equals compares
     * case, so a lookup must use the exact constant.
     */
    public static final String Flurry = "flurry";
    public static final String FlurryApiKey = "FLURRY_API_KEY";
    public static final String FlurryAdSpace = "ADSPACEID";
    public static final String Fb = "fb";
    public static final String FaceBookHB = "FBInAppBidding";
    public static final String PropertyFB = "property_id";
    public static final String PlacementIdFB = "placement_id";
    public static final String PlacementId = "placementId";
    public static final String AdColony = "AdColony";
    public static final String AdColonyAppId = "APP_ID";
    public static final String AdColonyZoneId = "ZONE_ID";
    public static final String AdMob = "adMob";
    public static final String AppLovin = "AppLovin";
    /**
     * Differs from the constant above only in letter case, so equals treats the two as distinct
     * names while equalsIgnoreCase treats them as one.
     */
    public static final String APP_LOVIN = "applovin";
    public static final String SmartAdServer = "smartAdServer";
    public static final String SmartAdServerHB = "smartAdserverRtbHBinApp";
    public static final String SiteId = "siteId";
    public static final String PageId = "pageId";
    public static final String CheckConsent = "checkConsent";

    public static final String DFP = "dfp";
    public static final String PUBLISHER_ID = "publisherId";
    public static final String GDPR = "gdpr";
    public static final String CoppaCompliant = "coppaCompliant";

    public static final String BID_MACHINE = "bidmachine";
    public static final String IsStaticPlacement = "isStaticPlacement";
    public static final String PREBID = "prebid";
    public static final String CRITEO = "criteo";
    public static final String SlotUUID = "SlotUUID";
    public static final String SlotSize = "SlotSize";

    public static final String SYNC_APP_ID = "appId";
    public static final String SYNC_ACR = "acr";
    public static final String SYNC_API_URL = "apiUrl";
    public static final String SYNC_BUFFER_INJECTION = "bufferInjection";
    public static final String Ogury = "ogury";
    public static final String OguryKey = "presage_key";

    public static final String ImproveDigital = "improveDigital";

    public static final String GDPR_UID = "gdpr_uid";
    public static final String UnitId = "unitId";
    public static final String FormatId = "formatId";
    public static final String NetworkId = "networkId";

    public static final String AppsFire = "appsFire";
    /**
     * The one-letter value "s" is shared with PerfId further down.
     */
    public static final String AppsFireKey = "s";
    public static final String APSAMAZON = "AmazonAPS";

    public static final String AppLovinID = "zoneId";

    public static final String AmazonAppKey = "appKey";

    /**
     * refresh-rate
     **/
    public static final String RefreshRate = "refresh-rate";

    /**
     * TimeOut and TIMEOUTMS are distinct keys, so a value stored under one is not found under the
     * other.
     */
    public static final String TimeOut = "timeout";

    public static final String TIMEOUTMS = "timeoutms";

    public static final String INIT = "init";

    public static final String Debug = "debug";

    public static final String Sync = "sync";

    public static final String Keywords = "keywords";

    public static final String CRTCPM = "crt_cpm";

    public static final String URLCriteo = "crt_displayUrl";

    public static final String HB = "hb";

    public static final String InAll = "inall";

    public static final String Adservers = "adservers";

    public static final String Adapter = "adapter";

    /**
     * Holds the same "s" value as an earlier key constant, so both read the same entry of any one
     * map.
     */
    public static final String PerfId = "s";

    public static final String Mngperf = "mngperf";

    public static final String Capping = "capping";

    /**
     * CappingTag equals Capping, so both look up the same "capping" entry. The hyphenated and
     * camel-case forms below, such as "capping-period" and "cappingPeriod", are different keys.
     */
    public static final String CappingTag = "capping";

    public static final String CappingPeriod = "capping-period";

    public static final String CappingPeriodDelay = "capping-period-delay";

    public static final String CappingPeriodTag = "cappingPeriod";

    public static final String CappingShift = "capping-shift";

    public static final String CappingShiftTag = "cappingShift";

    public static final String ForceSize = "forceSize";

    /**
     * Single-letter keys for width and height, named after ForceSize.
     */
    public static final String ForceSizeW = "w";

    public static final String ForceSizeH = "h";

    public static final String Priority = "priority";

    public static final String AdUnits = "adunits";

    public static final String Placements = "placements";

    public static final String AdUnitId = "adUnitId";

    public static final String ContentUrl = "contentUrl";

    public static final String PlacementsId = "id";

    /**
     * Same "id" value as PlacementsId, so the two give the same result in a lookup.
     */
    public static final String MopubId = "id";

    public static final String MopubMarketplace = "mopubMarketplace";

    public static final String Params = "params";

    /**
     * Size strings follow width x height. "320x50" is 320 wide and 50 high, the same as
     * AdSize.BANNER, while 728x90 and 300x250 match LEADERBOARD and MEDIUM_RECTANGLE.
     */
    public static final String CriteoBanner_320x50 = "320x50";
    public static final String CriteoBanner_728x90 = "728x90";
    public static final String CriteoBanner_300x250 = "300x250";

    /**
     * 320x100 matches AdSize.LARGE_BANNER; 320x160 and 320x480 have no AdSize counterpart.
     */
    public static final String CriteoBanner_320x160 = "320x160";
    public static final String CriteoBanner_320x480 = "320x480";
    public static final String CriteoBanner_320x100 = "320x100";

}
