/*
 * Loads an interstitial by building, on the main thread, an inner view that holds the rendered
 * creative, an optional feedback button and a close controller, then marks the ad READY. show
 * parks that view in SASInterstitialActivity's static map under a fresh view id, starts the
 * activity with that id as an extra and moves adStatus to SHOWING. Whoever holds the view through
 * AdInterstitialView then drives it: its show sends the impression pixels and resumes the close
 * controller, close requests go back through the holder listener, and its destroy reports
 * onClosed. onDestroy releases the renderer and returns adStatus to NOT_AVAILABLE.
 */
package com.callara.displaysdk.adadapter

import ad.exception.AdViewCreationException
import ad.renderer.AdRenderer
import ad.renderer.AdRendererFactory2
import ad.renderer.RendererConfiguration2
import ad.response.AdAdapterCustomizationFactories
import ad.response.AdEnvironment
import ad.response.AdInfo
import ad.response.AdResponse
import ad.response.AdState
import ad.response.SASInterstitialAd
import ads.measurement.MeasurementAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import closebutton.CloseController
import closebutton.CloseControllerImpl
import com.callara.displaysdk.ad.interstitial.AdInterstitialView
import config.SdkConfig
import com.callara.displaysdk.ad.interstitial.SASInterstitialActivity
import customerfeedback.CustomerFeedbackController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lifecycle.AdLifecycleController
import mediation.MediationCallback
import pixel.OmidHelper

/**
 * The adapter the ad server names for an interstitial (HTML, native or video): it renders the creative, then shows it
 * in SASInterstitialActivity with a close button, and sends the impression and click pixels.
 */
class SASInterstitialHtmlAdapter : InterstitialAdapter {

    private var listener: InterstitialAdapter.Listener? = null
    private var interstitialView: HtmlInterstitialView? = null
    override var adInfo: AdInfo? = null
        private set
    override var adStatus: AdState = AdState.NOT_AVAILABLE
        private set

    override suspend fun loadAd(
        context: Context,
        ad: AdResponse,
        mediationCallback: MediationCallback,
        measurementAdapter: MeasurementAdapter?,
        customerFeedbackController: CustomerFeedbackController?,
        adEnvironment: AdEnvironment,
        adapterCustomizationFactories: AdAdapterCustomizationFactories?,
    ) {
        // Created first because the close settings and shouldCloseOnClick come from it; if it
        // throws, adStatus does not change.
        val interstitialAd = SASInterstitialAd.create(ad)
        // Views are built on the main thread.
        interstitialView = withContext(Dispatchers.Main) {
            // The view comes before the renderer because the renderer's click callback closes over
            // it.
            val view = HtmlInterstitialView(context, ad, interstitialAd)
            val renderer = AdRendererFactory2().createRenderer(
                ad,
                mediationCallback,
                measurementAdapter ?: MeasurementAdapter.getInstance(),
                customerFeedbackController,
                RendererConfiguration2(SdkConfig.PlacementType.INTERSTITIAL) { url -> view.onClick(url) },
                adEnvironment,
            )
            // The close controller takes the ad's duration and close button delay; a null view
            // from the renderer throws, so interstitialView is not replaced and adStatus is not
            // set to READY.
            view.setContent(renderer.createView(context) ?: throw AdViewCreationException("The ad has no view"), CloseControllerImpl(context, interstitialAd.duration, interstitialAd.closeButtonAppearanceDelay), customerFeedbackController?.getButton())
            view.renderer = renderer
            view
        }
        adInfo = AdInfo.create(ad)
        // READY is set only after every step above has succeeded.
        adStatus = AdState.READY
    }

    override fun onAdLifecycleConfigured(controller: AdLifecycleController?) {
        controller?.let { interstitialView?.renderer?.onAdLifecycleConfigured(it) }
        controller?.listeners?.add(object : AdLifecycleController.Listener {
            override fun onExpanded() {}
            override fun onOpened() {}
            override fun onClosed() {
                // A close from the ad's lifecycle takes the same route as the close button,
                // through the holder listener.
                interstitialView?.close()
            }
        })
    }

    override fun show() {
        // Calling show before a successful loadAd, or after onDestroy, throws.
        val view = interstitialView ?: throw IllegalStateException("No interstitial ad is loaded")
        // generateViewId returns a new value on each call, so every show gets its own map entry.
        val id = View.generateViewId()
        SASInterstitialActivity.interstitialViews[id] = view
        // Set before the activity starts; it stays SHOWING until onDestroy or another loadAd.
        adStatus = AdState.SHOWING
        view.context.startActivity(
            Intent(view.context, SASInterstitialActivity::class.java)
                .putExtra("InterstitialViewId", id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    override fun setInterstitialAdapterListener(listener: InterstitialAdapter.Listener) {
        this.listener = listener
    }

    override fun onDestroy() {
        interstitialView?.renderer?.onDestroy()
        interstitialView = null
        adStatus = AdState.NOT_AVAILABLE
    }

    /**
     * Inner, so its callbacks reach whatever listener the adapter holds at that moment.
     */
    private inner class HtmlInterstitialView(
        val context: Context,
        private val ad: AdResponse,
        interstitialAd: SASInterstitialAd,
    ) : AdInterstitialView {
        var renderer: AdRenderer? = null
        private val container = FrameLayout(context)
        private var holderListener: AdInterstitialView.InterstitialViewHolderListener? = null
        private var closeController: CloseController? = null
        private val pixels = OmidHelper.create(context)
        /**
         * The holder gets the container rather than the creative, so the overlays come with it.
         */
        override val interstitialView: View get() = container
        override var adWasClicked = false
        /**
         * Read once from the ad when the view is created.
         */
        override val shouldCloseOnClick = interstitialAd.shouldCloseOnClick

        fun setContent(adView: View, closeController: CloseController, feedbackButton: View?) {
            this.closeController = closeController
            container.addView(adView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            feedbackButton?.let { container.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END)) }
            // The close button keeps its own size, sits top end and is added last, so it draws
            // above the creative and the feedback button.
            container.addView(closeController.view, FrameLayout.LayoutParams(closeController.view.layoutParams).apply { gravity = Gravity.TOP or Gravity.END })
            // A tap only asks the holder to close; nothing happens while no holder listener is
            // set.
            closeController.setListener { close() }
        }

        fun onClick(url: String) {
            // Set before the pixels and navigation, so the holder can see that the ad was clicked.
            adWasClicked = true
            ad.clickPixelUrls?.forEach { pixels.callPixel(it, true) }
            listener?.onInterstitialAdClicked()
            (ad.clickThroughUrl ?: url).let {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }

        fun close() {
            holderListener?.onInterstitialCloseRequested()
        }

        override fun show() {
            // There is no guard here, so calling show again sends the impression pixels again
            // unless isImpressionPixelInAdMarkup is true.
            if (ad.isImpressionPixelInAdMarkup != true) ad.impressionPixelUrls?.forEach { pixels.callPixel(it, true) }
            closeController?.resume()
            listener?.onShown()
        }

        override fun destroy() {
            closeController?.reset()
            // The adapter listener learns of the close here; close() only asks the holder.
            listener?.onClosed()
        }

        override fun onAdLifecycleConfigured(adLifecycleController: AdLifecycleController) {
            renderer?.onAdLifecycleConfigured(adLifecycleController)
        }

        override fun reset() {
            // Clears the click flag so a reused view starts fresh.
            adWasClicked = false
            closeController?.reset()
        }

        override fun setInterstitialViewHolderListener(listener: AdInterstitialView.InterstitialViewHolderListener?) {
            holderListener = listener
        }
    }
}
