/*
 * Static integer ids for two view ids, kept as plain int fields; no instances can be made.
 */
package com.zalnelia.bluestack;

public final class R$id {
    public static int blurClickMaskId = 2131361948;
    public static int nativeAdTag = 2131362416;

    private R$id() {
    }
}
