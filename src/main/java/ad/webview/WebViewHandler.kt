/*
 * Wraps a web view: suspend calls load markup or URLs and run scripts, and view exposes the
 * widget.
 */
package ad.webview

import android.view.View

interface WebViewHandler {
    val view: View
    suspend fun injectScript(script: String)

    fun onDestroy()

    suspend fun loadUrl(url: String)

    suspend fun loadDataWithBaseUrl(baseUrl: String, htmlMarkup: String)

    suspend fun evaluateJavascript(js: String): String?

    fun getContent(): String
}
