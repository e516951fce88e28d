package com.zalnelia.bluestack.sdk.perf.adloader

import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.mediation.MediationRewardedAdConfiguration
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.util.MainThreadUtils

class RewardedAdLoader(
    mediationAdLoadListener: MediationAdLoadListener<MediationRewardedAd>,
    private val rewardedConfiguration: MediationRewardedAdConfiguration
) : BaseAdLoader<MediationRewardedAd>(mediationAdLoadListener) {

    /**
     * Builds the rewarded ad from the response and passes it to the listener on the main thread;
     * with no listener nothing is reported.
     */
    override fun onResponse(adResponse: RequestAdResponse) {
        val ad = AdLoaderFactory.createRewardedAd(
            rewardedConfiguration,
            adResponse
        )
        // The ad's renderer is built on the main thread; the listener hears of the ad after it.
        MainThreadUtils.runOnMainThread(rewardedConfiguration.context) {
            getListener()?.onLoad(ad)
        }
    }

    /**
     * The request starts first, then the timeout is scheduled from the same configuration.
     */
    fun load() {
        loadAd(rewardedConfiguration)
        startTimeout(rewardedConfiguration)
    }
}
