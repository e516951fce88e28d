/*
 * Interstitial callbacks: the shared full-screen display events plus load success and failure.
 */
package com.zalnelia.bluestack.interstitial;

import com.zalnelia.bluestack.FullScreenAdListener;

public interface InterstitialAdListener extends FullScreenAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(Exception exception);
}
