/*
 * Receives the click events of a banner ad; this is its only callback.
 */
package com.zalnelia.bluestack.mediation;

import androidx.annotation.Keep;

@Keep
public interface MediationBannerAdListener{
    void onAdClicked();
}
