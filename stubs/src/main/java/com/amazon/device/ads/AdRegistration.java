// Stand-in for the Amazon publisher services SDK (ad service, not rebuilt): present, with a version.
package com.amazon.device.ads;

public final class AdRegistration {
    public static int a = 0;

    private AdRegistration() {
    }

    public static String getVersion() {
        return "stand-in";
    }
}
