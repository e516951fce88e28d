/*
 * Attribute indexes into AdsAttrs: each index constant is a position in that array, so
 * AdsAttrs_placementId, 3, selects its fourth entry, which equals R$attr.placementId.
 */
package com.zalnelia.bluestack;

public final class R$styleable {
    public static int AdsAttrs_adSize = 0;
    public static int AdsAttrs_adSizes = 1;
    public static int AdsAttrs_adUnitId = 2;
    public static int AdsAttrs_placementId = 3;
    public static int[] AdsAttrs = {2130968619, 2130968620, 2130968621, 2130969675};

    private R$styleable() {
    }
}
