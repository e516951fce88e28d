/*
 * Presents a fetched ad response and its loader as a mediation rewarded ad that also receives the
 * renderer's creative events. Show either reports an expired or not-ready ad to the listener, or
 * stores the context and calls detach on the loader. After that, onRenderResult maps each event to
 * logging, impression tracking, click handling or a listener callback. The reward is built from
 * the response's video settings when the completion event arrives. Events are handled only while
 * adResponse and context are both set.
 */
package com.zalnelia.bluestack.sdk.perf

import android.content.Context
import com.zalnelia.bluestack.error.AdExpiredError
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.mediation.MediationRewardedAdListener
import com.zalnelia.bluestack.mediation.Reward
import com.zalnelia.bluestack.renderer.AdCompleted
import com.zalnelia.bluestack.renderer.AdCreativeEvent
import com.zalnelia.bluestack.renderer.AdImpression
import com.zalnelia.bluestack.renderer.AdLoadErrorEvent
import com.zalnelia.bluestack.renderer.GalveZoErrorEvent
import com.zalnelia.bluestack.renderer.AdDismissed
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

class PerfRewardedAd(private var adResponse: RequestAdResponse?, private var adLoader: InterstitialAd2?) : MediationRewardedAd, ExtendedRenderListener {

    private var listener: MediationRewardedAdListener? = null
    /**
     * Assigned only when show gets past the expiry and readiness checks; until then, and after
     * destroy, every render event is dropped.
     */
    private var context: Context? = null
    /**
     * Replaced by a new handler on each viewability event and kept only as the latest one.
     */
    private var perfAdManager: AdImpressionHandler? = null

    /**
     * Releases the loader and clears all references, so a later show detaches nothing and render
     * events produce no callbacks.
     */
    override fun destroy() {
        listener = null
        adLoader?.destroy()
        adLoader = null
        context = null
        adResponse = null
    }

    override fun setMediationRewardedAdListener(mediationRewardedAdListener: MediationRewardedAdListener) {
        this.listener = mediationRewardedAdListener
    }

    /**
     * An expired ad reports AdExpiredError even if it is also not ready. With a null adLoader,
     * neither comparison is true, so the context is stored and detach is skipped.
     */
    override fun show(context: Context) {
        if(adLoader?.isExpired() == true) {
            DebugLog.d("PerfMediationRewardedAd", "The Rewarded ad has expired")
            listener?.onAdFailedToDisplay(AdExpiredError("The Rewarded ad has expired"))
        }
        else if (adLoader?.wasShown() == false) {
            listener?.onAdFailedToDisplay(Exception("Rewarded ad isn't ready"))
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
                    is AdLoadErrorEvent -> {
                        // A load error is only logged, and the listener is not told about it.
                        DebugLog.e("PerfMediationRewardedAd", "Failed to preload adResponse: $response")
                    }
                    is ViewabilityAdCreative -> {
                        // Tracking is set up on the main thread with the context stored by show.
                        MainThreadUtils.runOnMainThread(context) {
                            setupAd(context, response, adCreativeEvent)
                        }
                    }
                    is ClickEvent -> {
                        // Opens the click URL through a macro-substituting launcher using the
                        // response's click type, then fires the click trackers, and only then
                        // reports the click to the listener.
                        val urlLauncher = UrlLauncher.create(MacroSubstitutor(response))
                        urlLauncher.launchUrl(context, adCreativeEvent.clickUrl, response.clicktype)
                        response.callClickTrackers()
                        listener?.onAdClicked()
                    }
                    is AdDismissed -> {
                        listener?.onAdDismissed()
                    }
                    is GalveZoErrorEvent -> {
                        DebugLog.e("PerfMediationRewardedAd", "Failed to show error: ${adCreativeEvent.exception}")
                        // The listener receives the renderer's own exception as the display
                        // failure.
                        listener?.onAdFailedToDisplay(adCreativeEvent.exception)
                    }
                    is AdCompleted -> {
                        DebugLog.i("PerfMediationRewardedAd", "Ad completed")
                        // A reward is granted only when both the currency and a convertible amount
                        // exist. For example, currency "coins" with amount 5 gives Reward(5.0,
                        // "coins"). If either value is missing, or converting the amount throws,
                        // the listener gets onRewardEarned(null), so it is still called once for
                        // each completion.
                        val currency = response.videoSettings?.advertiseReward?.currency
                        val amount = try {
                            response.videoSettings?.advertiseReward?.amount?.toDouble()
                        } catch (e: Exception) {
                            DebugLog.d("PerfMediationRewardedAd", "Unable to convert advertise reward amount: ${e.message}")
                            null
                        }
                        if (currency != null && amount != null) {
                            listener?.onRewardEarned(Reward(amount, currency))
                        } else {
                            listener?.onRewardEarned(null)
                        }
                    }
                    is SourcedAdCreative -> {
                        // Unlike the app-open class, a sourced creative is only logged here;
                        // onAdDisplayed waits for AdImpression.
                        DebugLog.d("PerfMediationRewardedAd", "Ad ready to display")
                    }
                    is AdImpression -> {
                        listener?.onAdDisplayed()
                    }
                }
            }
        }
    }

    /**
     * Creates a new impression handler for this response and tracks a REWARDED impression; the
     * cast holds because only ViewabilityAdCreative events call this.
     */
    private fun setupAd(context: Context, response: RequestAdResponse, adCreativeEvent: AdCreativeEvent) {
        perfAdManager = AdImpressionHandler.create(context, response)
        perfAdManager?.trackImpression(
            com.zalnelia.bluestack.sdk.perf.util.AdType.REWARDED,
            adCreativeEvent as ViewabilityAdCreative
        )
    }

    companion object

}
