package com.zalnelia.bluestack.sdk.perf.adloader

import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationAppOpenAd
import com.zalnelia.bluestack.mediation.MediationAppOpenAdConfiguration
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse

class AppOpenAdLoader(
    mediationAdLoadListener: MediationAdLoadListener<MediationAppOpenAd>,
    private val appOpenConfiguration: MediationAppOpenAdConfiguration,
) : BaseAdLoader<MediationAppOpenAd>(mediationAdLoadListener) {

    /**
     * Builds the app open ad from the response and passes it to the listener; with no listener
     * nothing is reported.
     */
    override fun onResponse(adResponse: RequestAdResponse) {
        getListener()?.onLoad(
            AdLoaderFactory.createAppOpenAd(
                appOpenConfiguration,
                adResponse
            )
        )
    }

    /**
     * The request starts first, then the timeout is scheduled from the same configuration.
     */
    fun load() {
        loadAd(appOpenConfiguration)
        startTimeout(appOpenConfiguration)
    }
}
