/*
 * Adapts one Android WebView to the WebViewWrapper interface, passing each call straight to it and
 * exposing the same instance as view for layout. JavaScript-related settings are applied once, at
 * construction.
 */
package ad.webview

import android.content.Context
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient

class AndroidWebViewWrapper(context: Context) : WebViewWrapper {
    /**
     * The wrapped Webview instance.
     */
    private val webView : WebView = WebView(context)

    /**
     * view and webView are the same object, so the casts in init always succeed.
     */
    override val view: View = webView

    /**
     * Lets loaded pages run scripts and use DOM storage, and lets media play without a user tap.
     */
    init {
        (view as WebView).settings.javaScriptEnabled = true
        (view as WebView).settings.loadWithOverviewMode = true
        (view as WebView).settings.domStorageEnabled = true
        (view as WebView).settings.mediaPlaybackRequiresUserGesture = false
    }

    override fun evaluateJavascript(script: String, callback: ValueCallback<String>) {
        webView.evaluateJavascript(script, callback)
    }

    override fun loadDataWithBaseURL(
        baseUrl: String?,
        htmlMarkup: String,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        webView.loadDataWithBaseURL(baseUrl, htmlMarkup, mimeType, encoding, historyUrl)
    }

    override fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun onDestroy() {
        // After this, the wrapped WebView should not receive further calls.
        webView.destroy()
    }

    override fun setWebViewClient(webViewClient: WebViewClient) {
        webView.webViewClient = webViewClient
    }
}
