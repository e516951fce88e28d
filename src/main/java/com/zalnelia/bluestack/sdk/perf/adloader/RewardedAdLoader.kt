package com.zalnelia.bluestack.sdk.perf.adloader

import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.mediation.MediationRewardedAdConfiguration
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse

class RewardedAdLoader(
    mediationAdLoadListener: MediationAdLoadListener<MediationRewardedAd>,
    private val rewardedConfiguration: MediationRewardedAdConfiguration
) : BaseAdLoader<MediationRewardedAd>(mediationAdLoadListener) {

    /**
     * Builds the rewarded ad from the response and passes it to the listener; with no listener
     * nothing is reported.
     */
    override fun onResponse(adResponse: RequestAdResponse) {
        getListener()?.onLoad(
            AdLoaderFactory.createRewardedAd(
                rewardedConfiguration,
                adResponse
            )
        )
    }

    /**
     * The request starts first, then the timeout is scheduled from the same configuration.
     */
    fun load() {
        loadAd(rewardedConfiguration)
        startTimeout(rewardedConfiguration)
    }
}
