/*
 * Wraps a loaded AppLovin rewarded ad and passes its display, display-failure, click, hide and
 * reward callbacks on to the mediation listener. Construction replaces whatever listener the ad
 * had before, so load callbacks that reach this object are ignored. Events that arrive before
 * setMediationRewardedAdListener is called, or after destroy, are dropped because the listener is
 * null then. Showing needs an Activity; any other Context reports a display failure through the
 * listener and never touches the ad.
 */
package com.zalnelia.bluestack.mediation.applovin.rewarded

import android.app.Activity
import android.content.Context

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.mediation.MediationRewardedAdListener
import com.zalnelia.bluestack.mediation.Reward
import com.zalnelia.bluestack.util.DebugLog

class AppLovinRewardedAd(private val ad: MaxRewardedAd) : MediationRewardedAd {
    /**
     * Null until a listener is attached and again after destroy; every callback uses a safe call,
     * so events in those windows are discarded.
     */
    private var listener: MediationRewardedAdListener? = null

    init {
        ad.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                // Handled by loader
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                // Handled by loader
            }

            override fun onAdDisplayed(ad: MaxAd) {
                DebugLog.d("AppLovinMediationRewardedAd", "Ad displayed")
                listener?.onAdDisplayed()
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                val message = "Ad display failed with error code ${error.code}: ${error.message}"
                DebugLog.d("AppLovinMediationRewardedAd", message)
                listener?.onAdFailedToDisplay(Exception(message))
            }

            override fun onAdClicked(ad: MaxAd) {
                DebugLog.d("AppLovinMediationRewardedAd", "Ad clicked")
                listener?.onAdClicked()
            }

            override fun onAdHidden(ad: MaxAd) {
                DebugLog.d("AppLovinMediationRewardedAd", "Ad hidden")
                listener?.onAdDismissed()
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                DebugLog.d("AppLovinMediationRewardedAd", "User earned reward: ${reward.amount} ${reward.label}")
                // The AppLovin amount is widened to Double for Reward, so an amount of 10 becomes
                // 10.0; the label is passed unchanged.
                listener?.onRewardEarned(Reward(reward.amount.toDouble(), reward.label))
            }
        })
    }

    override fun setMediationRewardedAdListener(mediationRewardedAdListener: MediationRewardedAdListener) {
        this.listener = mediationRewardedAdListener
    }

    override fun show(context: Context) {
        // The safe cast gives null for a non-Activity context such as an application context,
        // which then takes the failure branch instead of throwing.
        val activity = context as? Activity
        if (activity == null) {
            val errorMessage = "AppLovin rewarded ads require an Activity context to show"
            DebugLog.d("AppLovinMediationRewardedAd", errorMessage)
            listener?.onAdFailedToDisplay(Exception(errorMessage))
            return
        }
        ad.showAd(activity)
    }

    override fun destroy() {
        DebugLog.d("AppLovinMediationRewardedAd", "Destroying rewarded ad")
        ad.destroy()
        // Cleared after the ad is destroyed so that no later callback can reach the old listener.
        listener = null
    }
}
