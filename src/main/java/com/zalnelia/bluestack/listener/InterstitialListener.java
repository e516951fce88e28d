/*
 * Interstitial lifecycle callbacks: load, shown, disappear, or failure with an exception.
 */
package com.zalnelia.bluestack.listener;

public interface InterstitialListener {
    void interstitialDidFail(Exception exception);

    void interstitialDidLoad();

    void interstitialDidShown();

    void interstitialDisappear();
}
