package ad.renderer

import ad.webview.WebViewHandler
import app.debug.AppLogger
import kotlinx.coroutines.delay

/**
 * Cancelling the coroutine during the delay means the web view is never destroyed.
 */
internal suspend fun destroyWebViewAfterDelay(webView: WebViewHandler) {
    // Destroy the web view after a one second delay.
    delay(1000L)
    AppLogger.getInstance().log("SASVpaidAdRenderer", "open measurement destroying webview!")
    webView.onDestroy()
}
