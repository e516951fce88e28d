/*
 * Interstitial ad handle: registers a MediationInterstitialAdListener, shows the ad through a
 * Context, and is released by destroy.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public interface MediationInterstitialAd {
    void setMediationInterstitialAdListener(MediationInterstitialAdListener listener);
    void show(Context context);
    void destroy();
}
