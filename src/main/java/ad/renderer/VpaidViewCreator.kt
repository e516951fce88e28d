package ad.renderer

import ad.webview.SasWebViewHandler
import android.content.Context
import android.graphics.Color

/**
 * Builds and styles a view, so it must run on the main thread.
 */
internal fun createVpaidView(context: Context, urlFilter: (String) -> Boolean): SasWebViewHandler {
    return SasWebViewHandler(context, urlFilter).also { webView ->
        // Give the web view an opaque black background
        webView.getView().setBackgroundColor(Color.BLACK)
    }
}
