package ad.webview

import lifecycle.AdLifecycleController
import ad.viewability.ViewabilityStatus
import ad.renderer.AdRenderer
import config.SdkConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URI
import kotlin.math.roundToInt

class MraidBridgeImpl(
    private val webViewHandler: WebViewHandler,
    private val adRenderer: AdRenderer
) : MraidBridge {
    /**
     * Null until onAdLifecycleConfigured runs, and handleUrl uses safe calls, so commands that
     * arrive before then are dropped.
     */
    private var adLifecycleController: AdLifecycleController? = null

    /**
     * Launches a fresh main-thread coroutine for each call and ignores the script's result, so
     * callers return without waiting for the page.
     */
    private fun evaluateJavascript(script: String) {
        CoroutineScope(Dispatchers.Main).launch {
            webViewHandler.evaluateJavascript(script)
        }
    }

    override fun updateViewability(viewabilityStatus: ViewabilityStatus) {
        val isOnScreen = viewabilityStatus.isViewable
        // Exposure is scaled as a fraction, so 0.35 becomes 35.0, and a non-viewable status
        // reports 0.0 whatever its exposure.
        val percentageInView = if (isOnScreen) viewabilityStatus.exposure * 100 else 0.0
        // Visible rectangle in density-independent pixels
        val viewableRect = if (percentageInView > 0) {
            // Pixels are divided by display density and rounded, so left 301 at density 2.0 gives
            // x 151 because 150.5 rounds up.
            val density = webViewHandler.view.context.resources.displayMetrics.density
            "{x:${(viewabilityStatus.rect.left / density).roundToInt()},y:${(viewabilityStatus.rect.top / density).roundToInt()},width:${(viewabilityStatus.rect.width() / density).roundToInt()},height:${(viewabilityStatus.rect.height() / density).roundToInt()}}"
        } else {
            "null"
        }
        // Passes the percentage, then the rect object or the literal null when nothing is in view,
        // then an empty array.
        evaluateJavascript("window.mraidbridge.onExposureChanged($percentageInView,$viewableRect,[]);")
    }

    override fun setDefaultPosition(x: Int, y: Int, width: Int, height: Int) {
        evaluateJavascript("window.mraidbridge.setDefaultPosition($x,$y,$width,$height);")
    }

    override fun notifyReady() {
        evaluateJavascript("window.mraidbridge.notifyReadyEvent();")
    }

    override fun setScreenSize(width: Int, height: Int) {
        evaluateJavascript("window.mraidbridge.setScreenSize($width,$height);")
    }

    override fun notifyClose() {
        evaluateJavascript("window.mraidbridge.notifyCloseEvent();")
    }

    override fun setEnv(sdkVersion: String, appId: String, ifa: String, isTestMode: Boolean, isLimitAdTracking: Boolean) {
        evaluateJavascript("window.mraidbridge.setEnv('$sdkVersion','$appId','$ifa',$isTestMode,$isLimitAdTracking);")
    }

    override fun setPlacementType(placementType: SdkConfig.PlacementType) {
        evaluateJavascript("window.mraidbridge.setPlacementType('${placementType.value}');")
    }

    override fun setMaxSize(width: Int, height: Int) {
        evaluateJavascript("window.mraidbridge.setMaxSize($width,$height);")
    }

    override fun setOrientation(orientation: SdkConfig.Orientation, isLocked: Boolean) {
        evaluateJavascript("window.mraidbridge.setCurrentAppOrientation('${orientation.value}', $isLocked);")
    }

    override fun setCurrentPosition(x: Int, y: Int, width: Int, height: Int) {
        evaluateJavascript("window.mraidbridge.setCurrentPosition($x,$y,$width,$height);")
    }

    // Handles mraid:// commands; every mraid URL is consumed, known or not
    override fun handleUrl(url: String): Boolean {
        val uri = URI(url)
        if (uri.scheme == "mraid") {
            // A missing host exits at once, and unmatched host names just skip the when. Hosts are
            // compared case-sensitively.
            when (uri.host ?: return true) {
                "close" -> {
                    adLifecycleController?.close()
                }
                "unload" -> {
                    adLifecycleController?.unloadAd(null)
                }
                "expand" -> {
                    adLifecycleController?.expand()
                }
            }
            return true
        }
        // Any other scheme, such as https, returns false and is left to the caller.
        return false
    }

    override fun onAdLifecycleConfigured(adLifecycleController: AdLifecycleController) {
        // Replaces any earlier controller, so later mraid commands go to this one.
        this.adLifecycleController = adLifecycleController
    }
}
