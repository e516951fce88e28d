/*
 * Receives a RequestAdResponse per ad format, with one method each for banner, infeed,
 * interstitial, native and rewarded video.
 */
package com.zalnelia.bluestack.listener;

import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;

public interface PerfListener {
    void bannerAdResponse(RequestAdResponse requestAdResponse);

    void infeedAdResponse(RequestAdResponse requestAdResponse);

    void interstitialAdResponse(RequestAdResponse requestAdResponse);

    void nativeAdResponse(RequestAdResponse requestAdResponse);

    void rewardedVideoAdResponse(RequestAdResponse requestAdResponse);
}
