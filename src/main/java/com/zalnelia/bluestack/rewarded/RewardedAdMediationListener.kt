/*
 * Forwards a rewarded ad's mediation callbacks to the listener of its RewardedAd and keeps that
 * ad's state in step. Dismissal and display failure end the ad in the same way: the state becomes
 * CLOSED, and the mediation ad is destroyed and cleared. Only then is the listener told, so a
 * load() made from that callback passes the state check.
 */
package com.zalnelia.bluestack.rewarded

import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.mediation.MediationRewardedAdListener
import com.zalnelia.bluestack.mediation.Reward as MediationReward
import com.zalnelia.bluestack.util.DebugLog

internal class RewardedAdMediationListener(private val rewardedAd: RewardedAd) : MediationRewardedAdListener {
    override fun onAdClicked() {
        DebugLog.d("RewardedAd", "Rewarded ad clicked for placement: ${rewardedAd.placementId}")
        rewardedAd.rewardedAdListener?.onAdClicked()
    }

    override fun onAdDismissed() {
        DebugLog.d("RewardedAd", "Rewarded ad dismissed for placement: ${rewardedAd.placementId}")
        rewardedAd.adState = AdState.CLOSED
        rewardedAd.mediationRewardedAd?.destroy()
        // Clearing the reference lets a later RewardedAd.destroy() skip this already destroyed ad.
        rewardedAd.mediationRewardedAd = null
        rewardedAd.rewardedAdListener?.onAdDismissed()
    }

    override fun onAdDisplayed() {
        DebugLog.d("RewardedAd", "Rewarded ad displayed for placement: ${rewardedAd.placementId}")
        rewardedAd.rewardedAdListener?.onAdDisplayed()
    }

    override fun onAdFailedToDisplay(exception: Exception) {
        DebugLog.d("RewardedAd", "Rewarded ad failed to display for placement: ${rewardedAd.placementId}, error: ${exception.message}")
        rewardedAd.adState = AdState.CLOSED
        rewardedAd.mediationRewardedAd?.destroy()
        rewardedAd.mediationRewardedAd = null
        rewardedAd.rewardedAdListener?.onAdFailedToDisplay(exception)
    }

    /**
     * A null mediation reward is still reported to the listener, as null, rather than dropped.
     */
    override fun onRewardEarned(reward: MediationReward?) {
        if (reward != null) {
            DebugLog.d("RewardedAd", "Reward earned for placement: ${rewardedAd.placementId}, amount: ${reward.amount}, type: ${reward.type}")
            // Same amount and type, rewrapped in this package's Reward.
            rewardedAd.rewardedAdListener?.onEarnedReward(Reward(reward.amount, reward.type))
        } else {
            DebugLog.d("RewardedAd", "Reward earned for placement: ${rewardedAd.placementId}, but reward is null")
            rewardedAd.rewardedAdListener?.onEarnedReward(null)
        }
    }
}
