package com.zalnelia.bluestack.sdk.perf.adloader

import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationAppOpenAd
import com.zalnelia.bluestack.mediation.MediationAppOpenAdConfiguration
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.util.MainThreadUtils

class AppOpenAdLoader(
    mediationAdLoadListener: MediationAdLoadListener<MediationAppOpenAd>,
    private val appOpenConfiguration: MediationAppOpenAdConfiguration,
) : BaseAdLoader<MediationAppOpenAd>(mediationAdLoadListener) {

    /**
     * Builds the app open ad from the response and passes it to the listener on the main thread;
     * with no listener nothing is reported.
     */
    override fun onResponse(adResponse: RequestAdResponse) {
        val ad = AdLoaderFactory.createAppOpenAd(
            appOpenConfiguration,
            adResponse
        )
        // The ad's renderer is built on the main thread; the listener hears of the ad after it.
        MainThreadUtils.runOnMainThread(appOpenConfiguration.context) {
            getListener()?.onLoad(ad)
        }
    }

    /**
     * The request starts first, then the timeout is scheduled from the same configuration.
     */
    fun load() {
        loadAd(appOpenConfiguration)
        startTimeout(appOpenConfiguration)
    }
}
