// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): present, with a version.
package com.google.android.gms.ads;

public final class MobileAds {
    private MobileAds() {
    }

    public static String getVersion() {
        return "stand-in";
    }
}
