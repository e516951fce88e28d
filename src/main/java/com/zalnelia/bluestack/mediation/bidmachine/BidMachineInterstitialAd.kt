package com.zalnelia.bluestack.mediation.bidmachine

import android.content.Context

import com.zalnelia.bluestack.mediation.MediationInterstitialAd
import com.zalnelia.bluestack.mediation.MediationInterstitialAdListener
import com.zalnelia.bluestack.util.DebugLog

import io.bidmachine.AdFullScreenListener
import io.bidmachine.AdListener

/**
 * Impression, click and close become displayed, clicked and dismissed. Show failure and expiry
 * both become a display failure and destroy the ad.
 */
class BidMachineInterstitialAd(
    private val request: e6.c,
    private val ad: e6.a_2
) : MediationInterstitialAd {
    private var listener: MediationInterstitialAdListener? = null

    private inner class InterstitialListener2 : AdListener<e6.a_2>, AdFullScreenListener<e6.a_2> {
        override fun onAdLoaded(ad: e6.a_2) {
            this.handleLoaded(ad)
        }

        override fun onAdLoadFailed(ad: e6.a_2, error: w8.a_2) {
            this.handleLoadFailed(ad, error)
        }

        override fun onAdImpression(ad: e6.a_2) {
            this.handleImpression(ad)
        }

        override fun onAdShowFailed(ad: e6.a_2, error: w8.a_2) {
            this.handleShowFailed(ad, error)
        }

        override fun onAdClicked(ad: e6.a_2) {
            this.handleClick(ad)
        }

        override fun onAdClosed(ad: e6.a_2, completed: Boolean) {
            this.handleClosed(ad, completed)
        }

        override fun onAdExpired(ad: e6.a_2) {
            this.handleExpired(ad)
        }

        private fun handleLoaded(ad: e6.a_2) {
            // NOP
        }

        private fun handleLoadFailed(ad: e6.a_2, error: w8.a_2) {
            // NOP
        }

        private fun handleImpression(ad: e6.a_2) {
            DebugLog.d(TAG, "Impression triggered")
            // Displayed is signalled on the SDK impression, not when show() is called.
            listener?.apply { onAdDisplayed() }
        }

        private fun handleShowFailed(ad: e6.a_2, error: w8.a_2) {
            DebugLog.d(
                TAG,
                "Ad display failed with error code ${error.e()}: ${error.g()}"
            )
            this@BidMachineInterstitialAd.notifyFailure(
                "Failed to display BidMachine interstitial ad with error code ${error.e()}: ${error.g()}"
            )
        }

        private fun handleClick(ad: e6.a_2) {
            DebugLog.d(TAG, "Ad clicked")
            listener?.apply { onAdClicked() }
        }

        private fun handleClosed(ad: e6.a_2, completed: Boolean) {
            DebugLog.d(TAG, "Ad closed")
            // completed is not passed on, so every close becomes onAdDismissed.
            listener?.apply { onAdDismissed() }
        }

        private fun handleExpired(ad: e6.a_2) {
            DebugLog.d(TAG, "Ad expired")
            // Expiry is reported as a display failure so that the adapter clears its stored ad.
            this@BidMachineInterstitialAd.notifyFailure("BidMachine interstitial ad expired")

        }
    }

    private val adListener = InterstitialListener2()

    init {
        // Set once at construction, so every SDK callback goes through adListener.
        ad.setListener(adListener)
    }

    fun isReady(): Boolean {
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
        // context is not used. The SDK ad is shown without it.
        ad.show()
    }

    companion object {
        private const val TAG = "BidMachineMediationInterstitialAd"
    }

    /**
     * The listener is notified before destroy, so the adapter drops its reference before the ad is
     * released. With no listener set, the request and the ad are still destroyed.
     */
    private fun notifyFailure(message: String) {
        listener?.run {
            onAdFailedToDisplay(Exception(message))
        }
        request.destroy()
        ad.destroy()
    }
}
