/*
 * Creates an AppLovin interstitial through AdViewFactory for the base loader, attaches a listener
 * and starts loading at once. A finished load is reported through succeed with the same SDK object
 * wrapped in AppLovinInterstitialAd, and a failed one through onError with the SDK error.
 * Show-time callbacks are ignored here.
 */
package com.zalnelia.bluestack.mediation.applovin.interstitial

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationInterstitialAd
import com.zalnelia.bluestack.mediation.MediationInterstitialAdConfiguration
import com.zalnelia.bluestack.mediation.applovin.AdViewFactory
import com.zalnelia.bluestack.mediation.applovin.BaseAdLoader
import com.zalnelia.bluestack.mediation.applovin.utils.Scheduler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class AppLovinInterstitialAdLoader(
    config: MediationInterstitialAdConfiguration,
    mediationAdLoadListener: MediationAdLoadListener<MediationInterstitialAd>,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    scheduler: Scheduler = Scheduler.create()
) : BaseAdLoader<MediationInterstitialAd, MaxInterstitialAd>(
    config, mediationAdLoadListener, mainDispatcher, scheduler
) {

    override fun getLogTag() = "AppLovinInterstitialAdLoader"

    override fun destroyAd(ad: MaxInterstitialAd) = ad.destroy()

    override fun createAd(adUnitId: String): MaxInterstitialAd {
        val interstitialAd = AdViewFactory.createInterstitialAd(adUnitId)

        // The listener is attached before loadAd so the load outcome is never raised with no
        // listener set. AppLovinInterstitialAd installs its own listener for the display events.
        interstitialAd.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                succeed(AppLovinInterstitialAd(interstitialAd))
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) = onError(error)
            override fun onAdDisplayed(ad: MaxAd) {}
            override fun onAdHidden(ad: MaxAd) {}
            override fun onAdClicked(ad: MaxAd) {}
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
        })
        interstitialAd.loadAd()
        // The SDK object is returned before it has loaded, and success or failure arrives later
        // through the listener.
        return interstitialAd
    }

    companion object
}
