package com.zalnelia.bluestack.sdk.listener;

import com.zalnelia.bluestack.sdk.perf.nativead.NativeAd;

/**
 * Registering to listener to this interface will notify you about the
 * events you need to know about an ad during its lifecycle
 */
public interface NativeAdListener {
    /**
     * Called when the ad is loaded successfully and ready to show.
     *
     * @param ad  the ad of the represented view
     */
    void onAdLoaded(NativeAd ad);

    /**
     * Called when an ad has an error.
     *
     * @param ad          the ad of the represented view
     * @param exception   the error of loading the ad
     */
    void onError(NativeAd ad, Exception exception);

    /**
     * Called when the user taps on the ad or the ad is otherwise clicked.
     *
     * @param ad the ad of the represented view
     */
    void onAdClicked(NativeAd ad);
}
