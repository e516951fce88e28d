/*
 * Receives the display, display-failure, dismissal and click events of an app-open ad.
 */
package com.zalnelia.bluestack.mediation;

import androidx.annotation.Keep;

@Keep
public interface MediationAppOpenAdListener {
    void onAdDisplayed();
    void onAdFailedToDisplay(Exception error);
    void onAdDismissed();
    void onAdClicked();
}
