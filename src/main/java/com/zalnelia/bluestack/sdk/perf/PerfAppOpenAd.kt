/*
 * Presents a fetched ad response and its loader as a mediation app-open ad, and also acts as the
 * renderer's listener for creative events. The caller sets a listener and then calls show. Show
 * either reports a display failure or stores the context and calls detach on the loader. Render
 * events then reach onRenderResult, which turns them into listener callbacks, click handling and
 * impression tracking. An event is handled only while both adResponse and context are set, so
 * events that arrive before a successful show or after destroy are dropped.
 */
package com.zalnelia.bluestack.sdk.perf

import android.content.Context
import com.zalnelia.bluestack.error.AdExpiredError
import com.zalnelia.bluestack.mediation.MediationAppOpenAd
import com.zalnelia.bluestack.mediation.MediationAppOpenAdListener
import com.zalnelia.bluestack.renderer.AdCompleted
import com.zalnelia.bluestack.renderer.AdImpression
import com.zalnelia.bluestack.renderer.AdLoadErrorEvent
import com.zalnelia.bluestack.renderer.GalveZoErrorEvent
import com.zalnelia.bluestack.renderer.AdDismissed
import com.zalnelia.bluestack.renderer.AdCreativeEvent
import com.zalnelia.bluestack.renderer.ClickEvent
import com.zalnelia.bluestack.renderer.ExtendedRenderListener
import com.zalnelia.bluestack.renderer.SourcedAdCreative
import com.zalnelia.bluestack.renderer.ViewabilityAdCreative
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.AdImpressionHandler
import com.zalnelia.bluestack.sdk.perf.util.MacroSubstitutor
import com.zalnelia.bluestack.sdk.perf.util.UrlLauncher
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.MainThreadUtils

class PerfAppOpenAd(private var adResponse: RequestAdResponse?, private var adLoader: InterstitialAd2?) : MediationAppOpenAd, ExtendedRenderListener {

    private val TAG = "PerfMediationAppOpenAd"
    private var listener: MediationAppOpenAdListener? = null
    /**
     * Set only when show gets past its checks and cleared by destroy; onRenderResult ignores every
     * event while this is null.
     */
    private var context: Context? = null
    /**
     * Holds the handler from the latest viewability event; each such event replaces it with a new
     * one.
     */
    private var perfAdManager: AdImpressionHandler? = null

    /**
     * Destroys the loader before dropping the references; with adResponse and listener null, later
     * events are ignored and no callback can fire.
     */
    override fun destroy() {
        DebugLog.d("PerfMediationAppOpenAd", "mediationAppOpenAdConfiguration is null")
        context = null
        adLoader?.destroy()
        adLoader = null
        listener = null
        adResponse = null
    }

    override fun setMediationAppOpenAdListener(mediationAppOpenAdListener: MediationAppOpenAdListener) {
        this.listener = mediationAppOpenAdListener
    }

    /**
     * Expiry is checked before readiness. If adLoader is null, neither comparison is true, so the
     * else branch stores the context and the detach call is skipped.
     */
    override fun show(context: Context) {
        val adLoader = this.adLoader
        if (adLoader?.isExpired() == true)  {
            listener?.onAdFailedToDisplay(AdExpiredError("App open ad gets expired"))
        }
        else if (adLoader?.wasShown() == false) {
            listener?.onAdFailedToDisplay(Exception("App open ad isn't ready"))
        }
        else {
            this.context = context
            adLoader?.detach(context)
        }
    }

    override fun onRenderResult(adCreativeEvent: AdCreativeEvent) {
        adResponse?.let { response ->
            context?.let { context ->
                when (adCreativeEvent) {
                    is SourcedAdCreative -> {
                        // In this class the sourced-creative event, not AdImpression, triggers
                        // onAdDisplayed; the rewarded class does the reverse.
                        listener?.onAdDisplayed()
                    }
                    is AdLoadErrorEvent -> {
                        DebugLog.e(TAG, "Failed to preload adResponse: $response")
                    }
                    is ViewabilityAdCreative -> {
                        // Impression tracking is created and started on the main thread, using the
                        // context stored by show.
                        MainThreadUtils.runOnMainThread(context) {
                            setupAd(context, response, adCreativeEvent)
                        }
                    }
                    is ClickEvent -> {
                        this@PerfAppOpenAd.let {
                            // Click order: build a launcher over a MacroSubstitutor for this
                            // response, open the click URL with the response's click type, fire
                            // the click trackers, then notify the listener.
                            val urlLauncher = UrlLauncher.create(MacroSubstitutor(response))
                            urlLauncher.launchUrl(context, adCreativeEvent.clickUrl, response.clicktype)
                            response.callClickTrackers()
                            listener?.onAdClicked()
                        }

                    }
                    is AdDismissed -> {
                        listener?.onAdDismissed()
                    }
                    is GalveZoErrorEvent -> {
                        DebugLog.e(TAG, "Failed to show error: ${(adCreativeEvent as GalveZoErrorEvent).exception}")
                        // A render error reaches the listener as a display failure carrying the
                        // event's exception, whereas AdLoadErrorEvent above is only logged.
                        listener?.onAdFailedToDisplay((adCreativeEvent as GalveZoErrorEvent).exception)
                    }
                    is AdCompleted -> {
                        DebugLog.i(TAG, "Ad completed")
                    }
                    is AdImpression -> {
                        DebugLog.i(TAG, "Ad Displayed")
                    }
                }
            }
        }
    }

    /**
     * Creates a fresh AdImpressionHandler for this response and tracks an APP_OPEN impression; the
     * cast holds because only ViewabilityAdCreative events reach this call.
     */
    private fun setupAd(context: Context, response: RequestAdResponse, adCreativeEvent: AdCreativeEvent) {
        perfAdManager = AdImpressionHandler.create(context, response)
        perfAdManager?.trackImpression(
            com.zalnelia.bluestack.sdk.perf.util.AdType.APP_OPEN,
            adCreativeEvent as ViewabilityAdCreative
        )
    }

}
