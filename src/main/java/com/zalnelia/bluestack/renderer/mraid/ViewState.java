/*
 * MRAID view states. toStateName lowercases with Locale.US, so RESIZED becomes resized whatever
 * the device locale.
 */
package com.zalnelia.bluestack.renderer.mraid;

import java.util.Locale;

public enum ViewState {
    LOADING,

    DEFAULT,

    EXPANDED,

    HIDDEN,

    RESIZED;

    public String toStateName() {
        return this.toString().toLowerCase(Locale.US);
    }
}
