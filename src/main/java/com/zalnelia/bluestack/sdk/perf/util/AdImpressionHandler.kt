/*
 * Records an ad impression and follows it up. trackImpression fires the impression URL, starts
 * viewability tracking with this handler as the listener, loads impression pixels in the web view
 * on a main-thread coroutine, and stores the ad id as seen for its ad type. Viewability results
 * come back through onResult and are passed on as a viewability URL call. The scope and the web
 * view belong to this instance and are torn down together by release.
 */
package com.zalnelia.bluestack.sdk.perf.util

import android.content.Context
import com.zalnelia.bluestack.renderer.ViewabilityAdCreative
import com.zalnelia.bluestack.renderer.viewability.ViewabilityListener
import com.zalnelia.bluestack.renderer.viewability.ViewabilityTrackResult
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class AdImpressionHandler(
    private val context: Context,
    private val requestAdResponse: RequestAdResponse,
    private val adPreferences: AdPreferences = AdPreferences(context),
    private val impressionWebView: ImpressionWebView = ImpressionWebView(context)
) : ViewabilityListener {
    /**
     * Runs on the main dispatcher so the web view is driven from the main thread; only release
     * cancels it, after which launched loads no longer run.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    companion object {
        fun create(context: Context, requestAdResponse: RequestAdResponse) : AdImpressionHandler {
            return AdImpressionHandler(context, requestAdResponse)
        }
    }

    /**
     * Each of the four handled types writes the response's ad id to its own seen list; any other
     * type only logs, so nothing is stored for it.
     */
    private fun markAdSeen(adType: AdType) {
        when (adType) {
            AdType.BANNER -> adPreferences.addSeenBannerAdId(requestAdResponse.adId)
            AdType.INTERSTITIAL -> adPreferences.addSeenInterstitialAdId(requestAdResponse.adId)
            AdType.APP_OPEN -> adPreferences.addSeenAppOpenAdId(requestAdResponse.adId)
            AdType.REWARDED -> adPreferences.addSeenRewardedVideoAdId(requestAdResponse.adId)
            else -> DebugLog.d("AdImpressionHandler", "Unhandled - Received seen notifier call for ad type: $adType")
        }
    }

    private fun launchImpressionTracking() = coroutineScope.launch { impressionWebView.loadImpressions(requestAdResponse) }

    /**
     * Called back by the tracker started in trackImpression, handing the visible and total periods
     * to the response's viewability call.
     */
    override fun onResult(viewabilityTrackResult: ViewabilityTrackResult) {
        requestAdResponse.callViewabilityUrl(viewabilityTrackResult.visiblePeriod, viewabilityTrackResult.totalPeriod)
    }

    fun release() {
        coroutineScope.cancel()
        impressionWebView.destroy()
    }

    /**
     * The impression URL fires before viewability tracking begins, and the seen mark is written
     * last, right after the web view load is launched without waiting for it.
     */
    fun trackImpression(adType: AdType, impressionEvent: ViewabilityAdCreative) {
        requestAdResponse.callAdImpressionUrl()
        impressionEvent.viewabilityTracker.trackViewability(requestAdResponse.maxViewabilityTime, this)
        launchImpressionTracking()
        markAdSeen(adType)
    }
}
