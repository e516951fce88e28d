// Stand-in for the Prebid Mobile SDK (ad service): the Open Measurement partner sent with bids, and
// the global ORTB config (r()) of every request.
package org.prebid.mobile;

public final class TargetingParams {
    private static String omidPartnerName;
    private static String omidPartnerVersion;
    private static String globalOrtbConfig;

    private TargetingParams() {
    }

    public static void setOmidPartnerName(String name) {
        omidPartnerName = name;
    }

    public static void setOmidPartnerVersion(String version) {
        omidPartnerVersion = version;
    }

    public static String getOmidPartnerVersion() {
        return omidPartnerVersion;
    }

    public static void r(String config) {
        globalOrtbConfig = config;
    }

    public static String getGlobalOrtbConfig() {
        return globalOrtbConfig;
    }
}
