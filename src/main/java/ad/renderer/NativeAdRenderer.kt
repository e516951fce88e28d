/*
 * Builds a native ad's view from the medium template and fills whichever asset views the template
 * declares. It then starts a measurement session on the root view, and onDestroy later ends that
 * session. createView stores the root in view, and isActive reports that field, so the renderer
 * counts as active from creation until onDestroy. Lifecycle configuration and audio state calls
 * are ignored.
 */
package ad.renderer

import ad.response.AdEnvironment
import ad.response.SASNativeAd
import ads.measurement.MeasurementAdapter
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import customerfeedback.CustomerFeedbackController
import lifecycle.AdLifecycleController
import mediation.MediationCallback
import nativead.ui.NativeAdTemplate

/**
 * Renders a native ad in the medium template: its texts and rating in their views, the feedback
 * button in its container; a tap on the ad is a click.
 */
internal class NativeAdRenderer(
    private val nativeAd: SASNativeAd,
    private val mediationCallback: MediationCallback,
    private val measurementAdapter: MeasurementAdapter,
    private val customerFeedbackController: CustomerFeedbackController?,
    private val rendererConfiguration: RendererConfiguration2,
    private val adEnvironment: AdEnvironment,
) : AdRenderer {

    private var view: View? = null

    override fun onAdLifecycleConfigured(adLifecycleController: AdLifecycleController) {}

    override fun onDestroy() {
        // The session is looked up by the same root view it was started on in createView.
        view?.let { measurementAdapter.getSession(it)?.end() }
        view = null
    }

    override fun isActive(): Boolean = view != null

    override fun setAudioState(isMuted: Boolean, triggerEvent: Boolean) {}

    override suspend fun createView(context: Context): View {
        val assets = nativeAd.toContent()
        val template = NativeAdTemplate.Builder.createMediumAd(context, assets)
        val root = template.inflate(context)
        // Each asset is written only when the template gives an id for it; if an id is given but
        // its view is absent from the inflated root, the !! assertion throws.
        template.getTitleId()?.let { root.findViewById<TextView>(it)!!.text = assets.title }
        template.getBodyId()?.let { root.findViewById<TextView>(it)!!.text = assets.body }
        template.getAdvertiserId()?.let { root.findViewById<TextView>(it)!!.text = assets.advertiser }
        template.getCtaId()?.let { root.findViewById<Button>(it)!!.text = assets.callToAction }
        // A missing rating shows as zero stars: a null rating gives 0f.
        template.getRatingId()?.let { root.findViewById<RatingBar>(it)!!.rating = assets.rating?.toFloat() ?: 0f }
        // The button is added only when the template has a feedback container, but showButton runs
        // whenever a controller exists.
        customerFeedbackController?.let { controller ->
            template.getFeedbackId()?.let { root.findViewById<ViewGroup>(it)!!.addView(controller.getButton()) }
            controller.showButton()
        }
        // A tap anywhere on the root passes an empty string to the click handler as the URL.
        root.setOnClickListener { rendererConfiguration.onClick("") }
        view = root
        measurementAdapter.startSession(root, null, false, true, mediationCallback)
        return root
    }
}
