/*
 * Adapts a Prebid bid response into a banner view for the bidding layer. loadAd checks the
 * response type and validity, then on a main-thread coroutine turns it into a RequestAdResponse
 * through AdResponseFactory. loadBannerAd builds the AdView from it, and AdViewListener forwards
 * load, click and error events to the listener set with setBannerAdListener. destroy clears the
 * listener, cancels the pending load and releases the view.
 */
package com.zalnelia.bluestack.mediation.prebid.renderer

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.zalnelia.bluestack.bidding.BidResponse
import com.zalnelia.bluestack.bidding.BiddingBannerAd
import com.zalnelia.bluestack.bidding.BiddingBannerAdListener
import com.zalnelia.bluestack.mediation.prebid.AdResponseFactory
import com.zalnelia.bluestack.mediation.prebid.validator.BidResponseValidator
import com.zalnelia.bluestack.sdk.perf.banner.AdView
import com.zalnelia.bluestack.sdk.perf.listener.Ad
import com.zalnelia.bluestack.sdk.perf.listener.AdListener
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder
import com.zalnelia.bluestack.sdk.perf.util.AdSize
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Keep
class PrebidBiddingBannerAd internal constructor(
    private val context: Context,
    internal val requestBuilder: RequestBuilder
) : BiddingBannerAd {

    private val TAG = PrebidBiddingBannerAd::class.java.simpleName
    /**
     * Runs the factory result handling and AdView creation on the main thread; destroy cancels the
     * job, not this scope.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    private var bannerView: AdView? = null
    private var bannerAdListener: BiddingBannerAdListener? = null
    private var loadJob: Job? = null

    internal fun loadBannerAd(response: RequestAdResponse) {
        val adUnitId = response.publisherId
        // The earlier view is destroyed before being replaced, and the listener is attached before
        // loadAdFromResponse so no load callback is missed; a null publisherId becomes an empty
        // string.
        bannerView?.destroy()
        bannerView = AdView(context, adUnitId.orEmpty(), AdSize.getBanner()).apply {
            setAdListener(AdViewListener())
            loadAdFromResponse(response)
        }
    }

    override fun destroy() {
        // The listener is cleared first so nothing cancelled or torn down afterwards reports back
        // to the caller.
        setBannerAdListener(null)
        loadJob?.cancel()
        loadJob = null
        bannerView?.destroy()
        bannerView = null
    }

    override fun getBannerAdListener(): BiddingBannerAdListener? = bannerAdListener

    /**
     * Before a load completes or after destroy, each call returns a new empty FrameLayout.
     */
    override fun getBannerView(): View = bannerView ?: FrameLayout(context)

    override fun loadAd(bidResponse: BidResponse) {
        val prebidBidResponse =
            bidResponse.networkBidResponse as? org.prebid.mobile.rendering.bidding.data.bid.BidResponse

        // Type and validation failures are reported right away and return before any coroutine
        // starts.
        if (prebidBidResponse == null) {
            getBannerAdListener()?.onAdFailToLoad(this, Exception("Invalid bid response"))
            return
        }

        val validationResult = BidResponseValidator().validate(prebidBidResponse)
        if (!validationResult.isValid) {
            getBannerAdListener()?.onAdFailToLoad(
                this,
                Exception(validationResult.message())
            )
            return
        }
        // The isActive check skips building the view when destroy cancelled the job meanwhile; a
        // failure is still passed on, but only to whatever listener remains, which destroy has set
        // to null.
        loadJob = coroutineScope.launch {

             AdResponseFactory.createRequestAdResponseFromBidResponse(prebidBidResponse, requestBuilder)
                .onSuccess { requestAdResponse ->
                    if (isActive) loadBannerAd(requestAdResponse)
                }
                .onFailure { throwable ->
                    getBannerAdListener()?.onAdFailToLoad(
                        this@PrebidBiddingBannerAd,
                        Exception(throwable)
                    )
                }
        }

    }

    override fun setBannerAdListener(bannerAdListener: BiddingBannerAdListener?) {
        this.bannerAdListener = bannerAdListener
    }

    /**
     * Only load, click and error events reach bannerAdListener; completion and shown events are
     * just logged.
     */
    private inner class AdViewListener : AdListener {
        override fun notfiyAdCompleted(ad: Ad) {
            DebugLog.d(TAG, "Banner notifyAdCompleted From Prebid.")
        }

        override fun onAdClicked(ad: Ad) {
            DebugLog.d(TAG, "Banner onAdClicked From Prebid.")
            bannerAdListener?.onAdClick(this@PrebidBiddingBannerAd)
        }

        override fun onAdLoaded(ad: Ad) {
            DebugLog.d(TAG, "Banner Did Load From Prebid.")
            bannerAdListener?.onAdLoad(this@PrebidBiddingBannerAd)
        }

        override fun onAdShown() {
            DebugLog.d(TAG, "Banner onAdShown From Prebid.")
        }

        override fun onAdShownVpaid() {
            DebugLog.d(TAG, "Banner onAdShownVpaid From Prebid.")
        }

        /**
         * A null exception is replaced by a generic one so the listener always receives an
         * exception.
         */
        override fun onError(ad: Ad, e: Exception?) {
            DebugLog.d(TAG, "Banner Error From Prebid. ${e?.message}")
            bannerAdListener?.onAdFailToLoad(
                this@PrebidBiddingBannerAd,
                e ?: Exception("Received error from AdView in Prebid Banner Ad")
            )
        }
    }
}
