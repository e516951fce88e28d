/*
 * Loads a MAX app open ad for BaseAdLoader. The base resolves the ad unit id and starts the
 * timeout, then calls createAd, which builds the ad, attaches a listener and starts loading. A
 * load success hands a wrapper to succeed, which stops the timeout and reports once. A load error
 * goes through onError to fail, which also destroys the ad.
 */
package com.zalnelia.bluestack.mediation.applovin.appopen

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationAppOpenAd
import com.zalnelia.bluestack.mediation.MediationAppOpenAdConfiguration
import com.zalnelia.bluestack.mediation.applovin.AdViewFactory
import com.zalnelia.bluestack.mediation.applovin.BaseAdLoader
import com.zalnelia.bluestack.mediation.applovin.utils.Scheduler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * App open ad loader.
 *
 * @param [configuration] configuration of the mediation ad.
 * @param [listener] listener to report events back to the SDK.
 * @param [mainDispatcher] a coroutine dispatcher for Main thread operations.
 * @param [scheduler] a scheduler instance that handles timeout operations
 */
internal class AppOpenAdLoader(
    configuration: MediationAppOpenAdConfiguration,
    listener: MediationAdLoadListener<MediationAppOpenAd>,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    scheduler: Scheduler = Scheduler.create()
) : BaseAdLoader<MediationAppOpenAd, MaxAppOpenAd>(
    configuration,
    listener,
    mainDispatcher,
    scheduler
) {
    override fun getLogTag() = "AppLovinAppOpenAdLoader"
    override fun destroyAd(ad: MaxAppOpenAd) = ad.destroy()

    /**
     * The listener is set before loadAd so load callbacks reach this object. The base keeps the
     * returned ad so that a later failure or timeout can destroy it.
     */
    override fun createAd(adUnitId: String): MaxAppOpenAd {
        return AdViewFactory.createAppOpenAd(adUnitId).also { appOpenAd ->
            appOpenAd.setListener(object : MaxAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    // Creating the wrapper replaces this listener with the wrapper's own, so later
                    // display, hide and click events go there.
                    succeed(AppOpenAdWrapper(appOpenAd))
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    onError(error)
                }

                // Display-phase events are ignored while loading; after success the wrapper
                // receives them.
                override fun onAdDisplayed(ad: MaxAd) {
                }

                override fun onAdHidden(ad: MaxAd) {
                }

                override fun onAdClicked(ad: MaxAd) {
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                }
            })
            appOpenAd.loadAd()
        }
    }

    companion object
}
