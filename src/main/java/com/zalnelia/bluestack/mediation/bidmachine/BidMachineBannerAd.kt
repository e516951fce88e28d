/*
 * Wraps a BidMachine BannerRequest and its BannerView as a MediationBannerAd. An SDK AdListener is
 * attached to the view when the object is built. Only click events reach the mediation listener;
 * impression, show failure and expiry are only logged, and load results are ignored. The wrapper
 * provides the view, a preferred height, and a destroy method that releases both the request and
 * the view.
 */
package com.zalnelia.bluestack.mediation.bidmachine

import android.view.View

import com.zalnelia.bluestack.mediation.MediationBannerAd
import com.zalnelia.bluestack.mediation.MediationBannerAdListener
import com.zalnelia.bluestack.util.DebugLog

import io.bidmachine.AdListener
import io.bidmachine.BannerAdSize
import io.bidmachine.banner.BannerView
import io.bidmachine.banner.BannerRequest
import io.bidmachine.utils.BMError

class BidMachineBannerAd(
    private val request: BannerRequest,
    private val bannerView: BannerView
) : MediationBannerAd {
    /**
     * Stays null until setMediationBannerAdListener is called; a click before then is only logged.
     */
    private var listener: MediationBannerAdListener? = null

    private val adListener: AdListener<BannerView> = object : AdListener<BannerView> {
        override fun onAdLoaded(ad: BannerView) {
            this.handleLoaded(ad)
        }

        override fun onAdLoadFailed(ad: BannerView, error: BMError) {
            this.handleLoadFailed(ad, error)
        }

        override fun onAdImpression(ad: BannerView) {
            this.handleImpression(ad)
        }

        override fun onAdShowFailed(ad: BannerView, error: BMError) {
            this.handleShowFailed(ad, error)
        }

        override fun onAdClicked(ad: BannerView) {
            this.handleClick(ad)
        }

        override fun onAdExpired(ad: BannerView) {
            this.handleExpired(ad)
        }

        private fun handleLoaded(ad: BannerView) {
            // Do nothing
        }

        private fun handleLoadFailed(ad: BannerView, error: BMError) {
            // Do nothing
        }

        private fun handleImpression(ad: BannerView) {
            DebugLog.d(TAG, "Impression triggered")
        }

        private fun handleShowFailed(ad: BannerView, error: BMError) {
            DebugLog.d(
                TAG,
                "Ad display failed with error code ${error.code}: ${error.message}"
            )
        }

        private fun handleClick(ad: BannerView) {
            DebugLog.d(TAG, "Ad clicked")
            // The safe call makes this a no-op when no mediation listener has been set.
            listener?.apply { onAdClicked() }
        }

        private fun handleExpired(ad: BannerView) {
            DebugLog.d(TAG, "Ad expired")
        }
    }

    /**
     * Property initializers run before init in declaration order, so adListener is already built
     * when it is registered here.
     */
    init {
        bannerView.setListener(adListener)
    }

    override fun setMediationBannerAdListener(mediationBannerAdListener: MediationBannerAdListener) {
        this.listener = mediationBannerAdListener
    }

    override fun getAdView(): View {
        return bannerView
    }

    override fun destroy() {
        DebugLog.d(TAG, "Destroying banner ad")
        request.destroy()
        bannerView.destroy()
    }

    /**
     * The height is taken from the view's ad size when it is known. Otherwise the maximum adaptive
     * height for the request width is used if it is positive, and failing that the request's own
     * height. For example, with no view size, an adaptive result of 0 and a request height of 50,
     * the method returns 50f.
     */
    override fun getPreferredHeightInDp(): Float {
        return (bannerView.adSize?.height ?: run {
            BannerAdSize.getMaxAdaptiveHeight(request.size.width)
                .takeIf { it > 0 } ?: request.size.height
        }).toFloat()
    }

    companion object {
        private const val TAG = "BidMachineMediationBannerAd"
    }
}
