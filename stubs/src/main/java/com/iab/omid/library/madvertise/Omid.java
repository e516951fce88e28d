// Stand-in for the Open Measurement SDK (measurement SDK, not served as a jar): activation and version.
package com.iab.omid.library.madvertise;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {
    }

    public static String getVersion() {
        return "1.5.0-stand-in";
    }

    public static boolean isActive() {
        return active;
    }

    public static void activate(Context context) {
        active = true;
    }
}
