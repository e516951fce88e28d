/*
 * Builds AppLovin MAX app open, ad view and interstitial objects straight from an ad unit id, with
 * no listener attached and no load started; callers do both.
 */
package com.zalnelia.bluestack.mediation.applovin

import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.mediation.ads.MaxInterstitialAd

/**
 * Factory object creating AppLovin MAX ad objects.
 */
internal object AdViewFactory {
    /**
     * No check on the id here; AdLoaderFactory rejects blank ids before BaseAdLoader calls
     * createAd.
     */
    fun createAppOpenAd(adUnitId: String): MaxAppOpenAd {
        return MaxAppOpenAd(adUnitId)
    }

    fun createAdView(adUnitId: String, adFormat: MaxAdFormat): MaxAdView {
        return MaxAdView(adUnitId, adFormat)
    }

    fun createInterstitialAd(adUnitId: String): MaxInterstitialAd {
        return MaxInterstitialAd(adUnitId)
    }
}
