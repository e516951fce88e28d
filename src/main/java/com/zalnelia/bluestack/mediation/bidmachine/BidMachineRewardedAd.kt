/*
 * Wraps a loaded BidMachine rewarded ad as a mediation rewarded ad and turns BidMachine callbacks
 * into mediation listener events. The constructor registers an inner listener on the ad, so every
 * callback passes through it. The mediation listener is set later and read on each callback. show
 * hands off to the ad. A display failure or expiry reports a failure and then destroys both the
 * request and the ad.
 */
package com.zalnelia.bluestack.mediation.bidmachine

import android.content.Context
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.mediation.MediationRewardedAdListener
import com.zalnelia.bluestack.util.DebugLog
import io.bidmachine.AdFullScreenListener
import io.bidmachine.AdListener
import io.bidmachine.AdRewardedListener
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedRequest
import io.bidmachine.utils.BMError

internal class BidMachineRewardedAd(
    private val request: RewardedRequest,
    private val ad: RewardedAd
) : MediationRewardedAd {

    /**
     * Null until setMediationRewardedAdListener is called; every callback uses a null-safe call,
     * so events that arrive before then are not forwarded.
     */
    private var listener: MediationRewardedAdListener? = null
    private val adListener = BidMachineAdListener()

    init {
        // Registering in init means callbacks are routed from construction onward, before any show
        // call.
        ad.setListener(adListener)
    }

    // Reports the display failure, then releases both the request and the ad
    private fun failAndDestroy(reason: String) {
        listener?.onAdFailedToDisplay(Exception(reason))
        request.destroy()
        ad.destroy()
    }

    override fun destroy() {
        DebugLog.d(TAG, "Destroying rewarded ad")
        request.destroy()
        ad.destroy()
    }

    override fun setMediationRewardedAdListener(listener: MediationRewardedAdListener) {
        this.listener = listener
    }

    override fun show(context: Context) {
        ad.show()
    }

    private inner class BidMachineAdListener :
        AdListener<RewardedAd>, AdFullScreenListener<RewardedAd>, AdRewardedListener<RewardedAd> {

        override fun onAdLoaded(ad: RewardedAd) {}

        override fun onAdLoadFailed(ad: RewardedAd, error: BMError) {}

        override fun onAdRewarded(ad: RewardedAd) {
            DebugLog.d(TAG, "Earned reward from rewarded ad")
            // The reward is forwarded as null, so no reward type or amount from BidMachine reaches
            // the mediation listener.
            listener?.onRewardEarned(null)
        }

        override fun onAdShowFailed(ad: RewardedAd, error: BMError) {
            DebugLog.d(TAG, "Ad display failed with error code ${error.code}: ${error.message}")
            failAndDestroy("Failed to display BidMachine rewarded ad with error code ${error.code}: ${error.message}")
        }

        override fun onAdImpression(ad: RewardedAd) {
            DebugLog.d(TAG, "Impression triggered")
            // Displayed is signalled on the impression callback, not when show is called.
            listener?.onAdDisplayed()
        }

        override fun onAdClicked(ad: RewardedAd) {
            DebugLog.d(TAG, "Ad clicked")
            listener?.onAdClicked()
        }

        override fun onAdExpired(ad: RewardedAd) {
            DebugLog.d(TAG, "Ad expired")
            // Expiry goes through the same path as a display failure, so the listener sees
            // onAdFailedToDisplay and the request and ad are destroyed.
            failAndDestroy("BidMachine rewarded ad expired")
        }

        override fun onAdClosed(ad: RewardedAd, finished: Boolean) {
            DebugLog.d(TAG, "Ad closed")
            // The finished flag is ignored: dismissal is reported whether or not playback
            // completed, and the reward comes only through onAdRewarded.
            listener?.onAdDismissed()
        }

    }

    companion object {
        private const val TAG = "BidMachineMediationRewardedAd"
    }

}
