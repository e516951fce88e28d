/*
 * A frame layout that loads one banner at a time on a background coroutine, either from the ad
 * server for a placement or from a bidding result. It then swaps the new adapter's view in on the
 * main thread. Results reach the listener through a handler bound to the looper of the thread that
 * last called loadAd, or the main looper if that thread has none. A load started while another is
 * still running fails at once with PENDING_AD_LOADING instead of replacing it. Clicks and the
 * close come from the adapter and are reposted to that same handler.
 */
package banner

import ad.adapter.BannerAdAdapter
import ad.response.AdAdapterCustomizationFactories
import ad.response.AdFormat
import ad.response.AdInfo
import ad.response.AdPlacement
import app.debug.AppLogger
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import bidding.BiddingResult
import interstitial.InterstitialAdManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lifecycle.AdLifecycleController
import lifecycle.AdLifecycleControllerImpl
import logging.MediationRequest
import sdk.SasSdk
import sdkerror.SasException

/**
 * The display SDK's banner: a view that loads a banner ad for a placement, or renders a won
 * bidding ad, and shows it; its listener hears of the load, clicks and the close.
 */
class BannerView(context: Context) : FrameLayout(context), BannerAdAdapter.Listener {

    interface Listener {
        fun onAdLoaded(adInfo: AdInfo)
        fun onAdFailedToLoad(adException: SasException)
        fun onAdClicked()
        fun onAdExpanded()
        fun onAdCollapsed()
        fun onAdResized()
        fun onAdClosed()
        fun onAdImpression()
    }

    var bannerListener: Listener? = null
    private var adapter: BannerAdAdapter? = null
    private var loadJob: Job? = null
    /**
     * Replaced on each load, so that callbacks return to the thread that asked for the ad.
     */
    private var handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    /**
     * Built on first use, then shared by every load of this view.
     */
    private val contextInfo by lazy { InterstitialAdManager.createContextInfo(context) }

    fun loadAd(adPlacement: AdPlacement) = load(adPlacement, null)

    fun loadAd(biddingResult: BiddingResult) = load(biddingResult.adPlacement, biddingResult)

    private fun load(adPlacement: AdPlacement, biddingResult: BiddingResult?) {
        handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        // A job that has not completed means a load is in flight; a null or finished job lets a
        // new load start.
        if (loadJob?.isCompleted == false) {
            handler.post { bannerListener?.onAdFailedToLoad(SasException(SasException.Reason.PENDING_AD_LOADING)) }
            return
        }
        loadJob = CoroutineScope(Dispatchers.Default).launch {
            try {
                val callback = MediationRequest(AdFormat.BANNER, contextInfo, SasSdk)
                val lifecycleController = AdLifecycleControllerImpl(context.applicationContext, 300L, callback)
                lifecycleController.listeners.add(object : AdLifecycleController.Listener {
                    override fun onExpanded() {
                        handler.post { bannerListener?.onAdExpanded() }
                    }

                    override fun onOpened() {}
                })
                val loadingManager = InterstitialAdManager.createLoadingManager(context, contextInfo, lifecycleController, callback)
                // With no bidding result the ad server is asked for a banner; otherwise the won
                // bid's ad is rendered directly.
                val loaded = if (biddingResult == null) {
                    loadingManager.loadAd(adPlacement, BannerAdAdapter::class.java, listOf(AdFormat.BANNER), AdAdapterCustomizationFactories())
                } else {
                    loadingManager.renderBiddingAd(biddingResult, BannerAdAdapter::class.java)
                }
                // View changes happen on the main thread. The previous adapter is destroyed only
                // once a new one has loaded.
                withContext(Dispatchers.Main) {
                    adapter?.onDestroy()
                    adapter = loaded
                    loaded.setBannerAdapterListener(this@BannerView)
                    removeAllViews()
                    addView(loaded.bannerView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                }
                // loadJob is cleared on the handler's thread before the listener hears the result,
                // so a load requested from onAdLoaded is not rejected as pending.
                handler.post {
                    loadJob = null
                    AppLogger.getInstance().info("SASBannerView did load ad successfully")
                    // onAdLoaded is skipped when the adapter has no ad info.
                    loaded.adInfo?.let { bannerListener?.onAdLoaded(it) }
                }
            } catch (exception: SasException) {
                // A failure leaves any banner already shown, and its adapter, in place.
                handler.post {
                    loadJob = null
                    AppLogger.getInstance().error("SASBannerView did fail to load ad: $exception")
                    bannerListener?.onAdFailedToLoad(exception)
                }
            }
        }
    }

    override fun onAdClicked() {
        handler.post { bannerListener?.onAdClicked() }
    }

    override fun onAdClosed() {
        handler.post {
            // The banner's views are removed before the listener hears of the close.
            removeAllViews()
            bannerListener?.onAdClosed()
        }
    }
}
