/*
 * Mediation adapter that reports its version and partner SDK info and hands app open and rewarded
 * load requests to dedicated loaders. Each load call builds a new loader from the listener and
 * configuration and starts it at once. The adapter itself keeps no state between requests.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.sdk.perf.adloader.AppOpenAdLoader
import com.zalnelia.bluestack.sdk.perf.adloader.RewardedAdLoader

/**
 * Live implementation of [MediationAdapter] for mngPerf ad formats.
 *
 * Each format (App Open, Rewarded) has its own loader in `sdk/perf/adloader`.
 */
public class ZalneliaMediationAdapter : MediationAdapter {

    override fun getAdapterVersion(): String = "6.1.0"

    override fun getPartnerSDKInfo(): PartnerSDKInfo = PartnerSDKInfo("mngPerf", "6.1.0")

    override fun loadAppOpenAd(
        mediationAppOpenAdConfiguration: MediationAppOpenAdConfiguration,
        mediationAdLoadListener: MediationAdLoadListener<MediationAppOpenAd>
    ) {
        AppOpenAdLoader(mediationAdLoadListener, mediationAppOpenAdConfiguration).load()
    }

    override fun loadRewardedAd(
        mediationRewardedAdConfiguration: MediationRewardedAdConfiguration,
        mediationAdLoadListener: MediationAdLoadListener<MediationRewardedAd>
    ) {
        RewardedAdLoader(mediationAdLoadListener, mediationRewardedAdConfiguration).load()
    }

    public companion object {
        /**
         * Returns a fresh adapter on every call rather than a shared instance.
         */
        fun createAdapter(): ZalneliaMediationAdapter {
            return ZalneliaMediationAdapter()
        }

    }
}
