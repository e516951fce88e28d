package ad.webview

import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebViewClient

/**
 * Indirection over the WebView, so WebViewHandlerImpl can take another implementation through its
 * constructor instead of a real WebView.
 */
interface WebViewWrapper {
    /**
     * The wrapped Webview instance.
     */
    val view: View

    /**
     * Wrapper over [android.webkit.WebView::evaluateJavascript].
     */
    fun evaluateJavascript(script: String, callback: ValueCallback<String>)

    /**
     * Wrapper over [android.webkit.WebView::loadDataWithBaseURL].
     */
    fun loadDataWithBaseURL(baseUrl: String?, htmlMarkup: String, mimeType: String?, encoding: String?, historyUrl: String?)

    /**
     * Wrapper over [android.webkit.WebView::loadUrl].
     */
    fun loadUrl(url: String)

    /**
     * Wrapper over [android.webkit.WebView::destroy].
     */
    fun onDestroy()

    /**
     * Wrapper over [android.webkit.WebView::setWebViewClient].
     */
    fun setWebViewClient(webViewClient: WebViewClient)
}
