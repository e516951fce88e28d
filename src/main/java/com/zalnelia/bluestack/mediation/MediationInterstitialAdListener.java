/*
 * Receives the display, display-failure, dismissal and click events of an interstitial ad.
 */
package com.zalnelia.bluestack.mediation;

import androidx.annotation.Keep;

@Keep
public interface MediationInterstitialAdListener {
    void onAdDisplayed();
    void onAdFailedToDisplay(Exception error);
    void onAdDismissed();
    void onAdClicked();
}
