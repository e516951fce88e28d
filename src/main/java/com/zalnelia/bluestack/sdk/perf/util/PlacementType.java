/*
 * Lists three placement kinds, and getValue returns the constant's name in lower case.
 */
package com.zalnelia.bluestack.sdk.perf.util;

import java.util.Locale;

public enum PlacementType {
    INLINE,

    // interstitial format
    INTERSTITIAL,

    // app open format
    APP_OPEN;

    public String getLowerName() {
        // Locale.US keeps the result stable on any device locale, e.g. APP_OPEN always becomes
        // "app_open".
        return this.toString().toLowerCase(Locale.US);
    }

    public String getValue() {
        return getLowerName();
    }
}
