// Stand-in for the AppLovin MAX SDK (ad service): an interstitial.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdListener;

public final class MaxInterstitialAd extends MaxFullscreenAd<MaxAdListener> {
    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId);
    }
}
