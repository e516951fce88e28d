package ad.renderer

import ad.webview.WebViewHandler
import core.log.SdkLogger
import kotlinx.coroutines.delay

/**
 * Cancelling the coroutine during the delay means the web view is never destroyed.
 */
internal suspend fun destroyWebViewAfterDelay(webView: WebViewHandler) {
    // Destroy the web view after a one second delay.
    delay(1000L)
    SdkLogger.log("SASVpaidAdRenderer", "open measurement destroying webview!")
    webView.onDestroy()
}
