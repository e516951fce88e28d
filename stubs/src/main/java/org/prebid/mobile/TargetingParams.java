// Stand-in for the Prebid Mobile SDK (ad service): the Open Measurement partner sent with bids.
package org.prebid.mobile;

public final class TargetingParams {
    private static String omidPartnerName;
    private static String omidPartnerVersion;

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
}
