package ad.renderer

import ad.response.SASHtmlAd
import ad.webview.MraidBridgeImpl
import ad.webview.MraidMarkup
import ad.webview.WebViewHandlerImpl
import ads.measurement.MeasurementAdapter
import android.content.Context
import android.view.View
import customerfeedback.CustomerFeedbackController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lifecycle.AdLifecycleController
import mediation.MediationCallback

/**
 * Renders an HTML creative in a web view: the markup gets the MRAID and measurement scripts, mraid
 * commands go to the MRAID bridge and any other navigation is a click handed to the configuration.
 */
class HtmlAdRenderer(
    private val htmlAd: SASHtmlAd,
    private val mediationCallback: MediationCallback,
    private val measurementAdapter: MeasurementAdapter,
    private val customerFeedbackController: CustomerFeedbackController?,
    private val rendererConfiguration: RendererConfiguration2,
) : AdRenderer {

    private var webViewHandler: WebViewHandlerImpl? = null
    private var mraidBridge: MraidBridgeImpl? = null
    private var lifecycleController: AdLifecycleController? = null
    private val createdAt = System.currentTimeMillis()

    fun getLoadTime(): Long = System.currentTimeMillis() - createdAt

    override fun onAdLifecycleConfigured(adLifecycleController: AdLifecycleController) {
        lifecycleController = adLifecycleController
        mraidBridge?.onAdLifecycleConfigured(adLifecycleController)
    }

    override fun onDestroy() {
        // The web view lives a moment longer, so that the measurement session can end.
        webViewHandler?.let { CoroutineScope(Dispatchers.Main).launch { destroyWebViewAfterDelay(it) } }
        webViewHandler = null
    }

    override fun isActive(): Boolean = webViewHandler != null

    override fun setAudioState(isMuted: Boolean, triggerEvent: Boolean) {}

    override suspend fun createView(context: Context): View {
        val handler = WebViewHandlerImpl(context, { url ->
            if (mraidBridge?.handleUrl(url) != true) rendererConfiguration.onClick(url)
            true
        })
        webViewHandler = handler
        val bridge = MraidBridgeImpl(handler, this)
        mraidBridge = bridge
        // The markup loads in the background; the web view shows it as soon as it is ready.
        val markup = htmlAd.htmlContent ?: "<script src=\"${htmlAd.scriptUrl}\"></script>"
        CoroutineScope(Dispatchers.Main).launch {
            try {
                handler.loadDataWithBaseUrl(handler.getContent(), MraidMarkup(markup, htmlAd.trackingScript).getProcessedMarkup())
                bridge.setPlacementType(rendererConfiguration.placementType)
                bridge.notifyReady()
                lifecycleController?.let { notifyAdLoaded(it, this@HtmlAdRenderer) }
            } catch (e: Exception) {
                mediationCallback.onShowFailed(e)
            }
        }
        measurementAdapter.startSession(handler.view, null, false, true, mediationCallback)
        customerFeedbackController?.showButton()
        return handler.view
    }
}
