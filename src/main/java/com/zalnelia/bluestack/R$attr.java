/*
 * Static integer ids for two attributes, adSize and placementId; the private constructor stops
 * instances.
 */
package com.zalnelia.bluestack;

public final class R$attr {
    public static int adSize = 2130968619;
    public static int placementId = 2130969675;

    private R$attr() {
    }
}
