// Stand-in for the IAB Open Measurement SDK (partner build) that the display SDK measures with: the called members only; sessions record nothing.
package com.iab.omid.library.smartadserver1;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {
    }

    public static void activate(Context context) {
        if (context == null) throw new IllegalArgumentException("Application Context cannot be null");
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static void updateLastActivity() {
    }
}
