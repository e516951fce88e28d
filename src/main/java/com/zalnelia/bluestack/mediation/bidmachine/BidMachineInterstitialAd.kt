/*
 * Wraps a BidMachine InterstitialRequest and InterstitialAd as a MediationInterstitialAd. An inner
 * listener, registered in init, receives both load events and full-screen events and translates
 * them. An impression becomes onAdDisplayed, a click becomes onAdClicked, and a close becomes
 * onAdDismissed. A show failure or an expiry goes through notifyFailure, which reports
 * onAdFailedToDisplay and releases the request and the ad. Readiness comes from the SDK ad's
 * canShow, and show does not use the context it is given.
 */
package com.zalnelia.bluestack.mediation.bidmachine

import android.content.Context

import com.zalnelia.bluestack.mediation.MediationInterstitialAd
import com.zalnelia.bluestack.mediation.MediationInterstitialAdListener
import com.zalnelia.bluestack.util.DebugLog

import io.bidmachine.AdFullScreenListener
import io.bidmachine.AdListener
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.utils.BMError

class BidMachineInterstitialAd(
    private val request: InterstitialRequest,
    private val ad: InterstitialAd
) : MediationInterstitialAd {
    private var listener: MediationInterstitialAdListener? = null

    /**
     * It is an inner class so it can reach the enclosing wrapper's listener field and
     * notifyFailure.
     */
    private inner class InterstitialListener2 : AdListener<InterstitialAd>, AdFullScreenListener<InterstitialAd> {
        override fun onAdLoaded(ad: InterstitialAd) {
            this.handleLoaded(ad)
        }

        override fun onAdLoadFailed(ad: InterstitialAd, error: BMError) {
            this.handleLoadFailed(ad, error)
        }

        override fun onAdImpression(ad: InterstitialAd) {
            this.handleImpression(ad)
        }

        override fun onAdShowFailed(ad: InterstitialAd, error: BMError) {
            this.handleShowFailed(ad, error)
        }

        override fun onAdClicked(ad: InterstitialAd) {
            this.handleClick(ad)
        }

        /**
         * The completed flag is not used here; a dismissal is reported the same way whether or not
         * the ad completed.
         */
        override fun onAdClosed(ad: InterstitialAd, completed: Boolean) {
            this.handleClosed(ad, completed)
        }

        override fun onAdExpired(ad: InterstitialAd) {
            this.handleExpired(ad)
        }

        private fun handleLoaded(ad: InterstitialAd) {
            // NOP
        }

        private fun handleLoadFailed(ad: InterstitialAd, error: BMError) {
            // NOP
        }

        /**
         * onAdDisplayed is driven by the impression event, not by a separate shown callback.
         */
        private fun handleImpression(ad: InterstitialAd) {
            DebugLog.d(TAG, "Impression triggered")
            listener?.apply { onAdDisplayed() }
        }

        private fun handleShowFailed(ad: InterstitialAd, error: BMError) {
            DebugLog.d(
                TAG,
                "Ad display failed with error code ${error.code}: ${error.message}"
            )
            this@BidMachineInterstitialAd.notifyFailure(
                "Failed to display BidMachine interstitial ad with error code ${error.code}: ${error.message}"
            )
        }

        private fun handleClick(ad: InterstitialAd) {
            DebugLog.d(TAG, "Ad clicked")
            listener?.apply { onAdClicked() }
        }

        private fun handleClosed(ad: InterstitialAd, completed: Boolean) {
            DebugLog.d(TAG, "Ad closed")
            listener?.apply { onAdDismissed() }
        }

        /**
         * An expired ad is treated like a display failure, so it is released and the mediation
         * listener is told through onAdFailedToDisplay.
         */
        private fun handleExpired(ad: InterstitialAd) {
            DebugLog.d(TAG, "Ad expired")
            this@BidMachineInterstitialAd.notifyFailure("BidMachine interstitial ad expired")

        }
    }

    /**
     * This is declared above init, so it is already built when init registers it with the SDK ad.
     */
    private val adListener = InterstitialListener2()

    init {
        ad.setListener(adListener)
    }

    fun isReady(): Boolean {
        // canShow is read directly from the SDK ad; it is never cached.
        return ad.canShow()
    }

    override fun destroy() {
        DebugLog.d(TAG, "Destroying interstitial ad")
        request.destroy()
        ad.destroy()
    }

    override fun setMediationInterstitialAdListener(mediationInterstitialAdListener: MediationInterstitialAdListener) {
      this.listener = mediationInterstitialAdListener
    }

    override fun show(context: Context) {
        ad.show()
    }

    companion object {
        private const val TAG = "BidMachineMediationInterstitialAd"
    }

    /**
     * The mediation listener is told before the request and ad are destroyed. If no listener is
     * set, the release still happens.
     */
    private fun notifyFailure(message: String) {
        listener?.run {
            onAdFailedToDisplay(Exception(message))
        }
        request.destroy()
        ad.destroy()
    }
}
