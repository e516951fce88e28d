/*
 * Callbacks tracing a Criteo interstitial through load, show, click, dismissal, or failure with an
 * exception.
 */
package com.zalnelia.bluestack.listener;

public interface CriteoInterstitialListener {
    void interstitialCriteoClicked();

    void interstitialCriteoDidFail(Exception exception);

    void interstitialCriteoDidLoad();

    void interstitialCriteoDisappear();

    void interstitialCriteoShown();
}
