/*
 * Creates and loads an AppLovin rewarded ad for the base loader and reports the load result
 * through succeed or onError. The listener set here only handles load outcomes. Once loading
 * succeeds, the AppLovinRewardedAd wrapper installs its own listener in its constructor and
 * replaces this one, so later display and reward events go to the wrapper.
 */
package com.zalnelia.bluestack.mediation.applovin.rewarded

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.mediation.MediationRewardedAdConfiguration
import com.zalnelia.bluestack.mediation.applovin.BaseAdLoader
import com.zalnelia.bluestack.mediation.applovin.utils.Scheduler

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class AppLovinRewardedAdLoader(
    config: MediationRewardedAdConfiguration,
    mediationAdLoadListener: MediationAdLoadListener<MediationRewardedAd>,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    scheduler: Scheduler = Scheduler.create()
) : BaseAdLoader<MediationRewardedAd, MaxRewardedAd>(
    config,
    mediationAdLoadListener,
    mainDispatcher,
    scheduler
) {

    override fun getLogTag() = "AppLovinRewardedAdLoader"

    override fun createAd(adUnitId: String): MaxRewardedAd {
        val rewardedAd = MaxRewardedAd.getInstance(adUnitId)
        rewardedAd.setListener(
            object : MaxRewardedAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    // Passes the rewardedAd captured here, not the callback's MaxAd, so the
                    // wrapper controls the same instance this loader created.
                    succeed(AppLovinRewardedAd(rewardedAd))
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    onError(error)
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    // Nothing to do
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    // Nothing to do
                }

                override fun onAdClicked(ad: MaxAd) {
                    // Nothing to do
                }

                override fun onAdHidden(ad: MaxAd) {
                    // Nothing to do
                }

                override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                    // Nothing to do
                }
            }
        )
        // The listener is attached before loadAd so that a quick load result is not missed.
        rewardedAd.loadAd()
        return rewardedAd
    }

    override fun destroyAd(ad: MaxRewardedAd) {
        // Detaching first stops late load callbacks from calling succeed or onError for an ad that
        // is being destroyed.
        ad.setListener(null)
        ad.destroy()
    }
}
