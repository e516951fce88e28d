/*
 * Loads a banner creative by building, on the main thread, a renderer and a frame around its view,
 * then publishes the frame as bannerView and the ad's details as adInfo. The renderer's click
 * callback sends the click pixels, notifies the adapter listener and opens the click-through URL.
 * The frame's first attachment to a window sends the impression pixels unless the markup carries
 * them. The renderer only gets a lifecycle controller if onAdLifecycleConfigured comes after
 * loadAd, and onDestroy releases the renderer and drops the view.
 */
package com.callara.displaysdk.adadapter

import ad.adapter.BannerAdAdapter
import ad.exception.AdViewCreationException
import ad.renderer.AdRenderer
import ad.renderer.AdRendererFactory2
import ad.renderer.RendererConfiguration2
import ad.response.AdAdapterCustomizationFactories
import ad.response.AdEnvironment
import ad.response.AdInfo
import ad.response.AdResponse
import ad.response.BannerAd
import ads.measurement.MeasurementAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import config.SdkConfig
import customerfeedback.CustomerFeedbackController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lifecycle.AdLifecycleController
import mediation.MediationCallback
import pixel.OmidHelper

/**
 * The adapter the ad server names for a banner (HTML, native or video): it renders the creative in a view of the
 * banner's size, sends the impression pixels once it is shown and the click pixels on a click.
 */
class SASBannerHtmlAdapter : BannerAdAdapter {

    private var listener: BannerAdAdapter.Listener? = null
    private var renderer: AdRenderer? = null
    override var bannerView: View? = null
        private set
    override var adInfo: AdInfo? = null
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
        // The returned BannerAd is not kept; if create throws, the exception leaves loadAd before
        // any view is built.
        BannerAd.create(ad)
        val pixels = OmidHelper.create(context)
        // bannerView is only assigned once the whole block succeeds, so a failure inside it leaves
        // the previous value in place.
        bannerView = withContext(Dispatchers.Main) {
            val adRenderer = AdRendererFactory2().createRenderer(
                ad,
                mediationCallback,
                measurementAdapter ?: MeasurementAdapter.getInstance(),
                customerFeedbackController,
                RendererConfiguration2(SdkConfig.PlacementType.INLINE) { url ->
                    ad.clickPixelUrls?.forEach { pixels.callPixel(it, true) }
                    // The listener is read at click time, so a listener set after loading still
                    // receives clicks.
                    listener?.onAdClicked()
                    // The server's clickThroughUrl wins over the URL the creative reported;
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // activity.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ad.clickThroughUrl ?: url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                },
                adEnvironment,
            )
            renderer = adRenderer
            FrameLayout(context).apply {
                // A renderer that yields no view fails the load with AdViewCreationException;
                // renderer is already set by then, so onDestroy can still release it.
                addView(adRenderer.createView(context) ?: throw AdViewCreationException("The ad has no view"), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                // The feedback button is added after the creative, so it draws over it in the top
                // end corner.
                customerFeedbackController?.let { addView(it.getButton(), FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END)) }
                addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        // The listener removes itself first, so a later re-attach does not send
                        // the impression pixels again.
                        removeOnAttachStateChangeListener(this)
                        // Only an explicit true skips the pixels; null or false sends them.
                        if (ad.isImpressionPixelInAdMarkup != true) ad.impressionPixelUrls?.forEach { pixels.callPixel(it, true) }
                    }

                    override fun onViewDetachedFromWindow(v: View) {}
                })
            }
        }
        adInfo = AdInfo.create(ad)
    }

    override fun onAdLifecycleConfigured(controller: AdLifecycleController?) {
        // Before loadAd there is no renderer to pass the controller to, though the close listener
        // below is still added.
        controller?.let { renderer?.onAdLifecycleConfigured(it) }
        controller?.listeners?.add(object : AdLifecycleController.Listener {
            override fun onExpanded() {}
            override fun onOpened() {}
            override fun onClosed() {
                listener?.onAdClosed()
            }
        })
    }

    override fun onRuntimeInfoChange(runtimeInfo: Map<String, Any>) {}

    override fun setBannerAdapterListener(listener: BannerAdAdapter.Listener?) {
        this.listener = listener
    }

    override fun onDestroy() {
        renderer?.onDestroy()
        renderer = null
        // adInfo is left as it was.
        bannerView = null
    }
}
