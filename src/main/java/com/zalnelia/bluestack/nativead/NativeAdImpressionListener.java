/*
 * Single-method callback invoked when a native ad impression occurs.
 */
package com.zalnelia.bluestack.nativead;

public interface NativeAdImpressionListener {
    void onAdImpression();
}
