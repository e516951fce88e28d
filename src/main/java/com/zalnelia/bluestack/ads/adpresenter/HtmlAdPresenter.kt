/*
 * Presents an HTML ad by building either a plain container view or an MRAID view from the ad
 * response, on the main thread, and turning that view's callbacks into presenter events sent
 * through sendEvent. load reads the response flags, creates one view and stores it in one of two
 * fields. getView returns whichever field is set, preferring the container view. destroy releases
 * both views and clears them before the base cleanup. The presenter passes itself to the factory
 * as the viewability listener and, for MRAID, also as the options object.
 */
package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context
import android.view.View
import com.zalnelia.bluestack.sdk.perf.mraid.MraidAdView
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.PlacementType
import com.zalnelia.bluestack.sdk.perf.view.AdContainerView
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener
import com.zalnelia.bluestack.util.MainThreadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Html Ad Presenter with AdContainer
 *
 */
internal class HtmlAdPresenter(
    private val adViewFactory: AdPresenterObjectFactory = AdPresenterObjectFactory(),
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : AdPresenter(coroutineScope), ViewabilityListener, MraidAdView.MraidOptions {

    /**
     * Only one of this and mraidView is set per load, and only once the main-thread block in load
     * has run, so getView can return null before then.
     */
    private var htmlView: AdContainerView? = null
    private var mraidView: MraidAdView? = null

    private fun createHtmlListener(): AdContainerView.AdEventListener {
        return object : AdContainerView.AdEventListener {
            override fun onAdLoaded() {
            }

            override fun onAdCompleted() {
                // The container's completion, not onAdLoaded, is what signals ready to display,
                // since onAdLoaded sends nothing.
                sendEvent(AdReadyToDisplayEvent())
            }

            override fun onAdClicked() {
                sendEvent(AdClickEvent())
            }

            override fun onAdShown() {
                // Not interested in the shown event
            }

            override fun onAdError(error: String) {
                sendEvent(AdErrorEvent(Exception(error)))
            }
        }
    }

    private fun createMraidListener(): MraidAdView.MraidListener {
        return object : MraidAdView.MraidListener {
            override fun onError(s: String) {
                sendEvent(AdErrorEvent(Exception(s)))
            }

            override fun onReady() {
                sendEvent(AdReadyToDisplayEvent())
            }

            /**
             * onClick, onLinkClick and onTap all send the same click event, so listeners cannot
             * tell them apart.
             */
            override fun onClick() {
                sendEvent(AdClickEvent())
            }

            override fun onLinkClick() {
                sendEvent(AdClickEvent())
            }

            override fun onTap() {
                sendEvent(AdClickEvent())
            }

            override fun onClose() {
                sendEvent(AdCloseEvent())
            }
        }
    }

    override fun onPageLoaded(view: View) {
        // Not used
    }

    override fun onImpression(view: View) {
        // Not used
    }

    /**
     * Each view is released and its field nulled, so a later getView returns null.
     */
    override fun destroy() {
        htmlView?.release()
        htmlView = null
        mraidView?.destroyView()
        mraidView = null
        super.destroy()
    }

    override fun getView(context: Context): View? {
        // Returns null when the response had neither HTML flag or when creation has not run yet.
        return htmlView ?: mraidView
    }

    override fun load(context: Context, adResponse: RequestAdResponse) {
        // The regular HTML flag is checked first, so a response flagged as both gets the container
        // view; a response with neither flag creates no view and sends no event.
        if (adResponse.isRegularHTMLAd) {
            MainThreadUtils.runOnMainThread(context) {
                htmlView = adViewFactory.createOmAdView(context, adResponse, this, createHtmlListener())
            }
        } else if (adResponse.isMraidHTMLAd) {
            MainThreadUtils.runOnMainThread(context) {
                // This presenter is passed twice, as the viewability listener and as the MRAID
                // options, and the placement is always interstitial.
                mraidView = adViewFactory.createMraidAd(
                    context,
                    adResponse,
                    this,
                    createMraidListener(),
                    this,
                    PlacementType.INTERSTITIAL
                )
            }
        }
    }
}
