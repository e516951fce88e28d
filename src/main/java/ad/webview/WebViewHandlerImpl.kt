package ad.webview

import android.content.Context
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

/**
 * Implementation of ad.webview.WebViewHandler using Android's WebView.
 *
 * @param context Context
 * @param urlFilter method to intercept urls clicked, return true to prevent to open the url in a browser
 */
@Suppress("DeferredResultUnused")
internal class WebViewHandlerImpl(context: Context,  val urlFilter: ((String) -> Boolean)? = null, private val webViewWrapper: WebViewWrapper = AndroidWebViewWrapper(context)) : WebViewHandler {

    /**
     * Base url returned by [getContent].
     */
    private val baseUrl = "https://mobile.example/"

    /**
     * Channel used to wait notify when page loading is done or failed; each load makes its own.
     */
    private var errorChannel = Channel<Exception?>()

    /**
     * Used to check if the failure is coming from our request or not.
     */
    private var lastUrl : String? = null

    override val view: View = webViewWrapper.view

    init {

        webViewWrapper.setWebViewClient(object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // errorChannel has no buffer, so send suspends until a load call receives;
                // launching off the callback thread keeps the WebView callback from blocking.
                val channel = errorChannel
                CoroutineScope(Dispatchers.Default).launch{
                    try {
                        channel.send(null)
                    } catch (e : Exception) {
                        /* cannot notify that page loading is done, nothing much we can do, we swallow the exception */
                    }
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Only a failure of the URL last requested fails the load; errors of subresources
                // such as images or scripts are ignored.
                if (lastUrl == request?.url.toString()) {
                    val errorMsg = error?.description?.toString() ?: "unknown error"
                    handleError(errorMsg)
                }
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, response)
                if (lastUrl == request?.url.toString()) {
                    val errorMsg = response?.reasonPhrase ?: "unknown error"
                    handleError(errorMsg)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning true stops the WebView from loading the URL; with no request or no
                // filter it loads normally.
                return request?.let { r -> urlFilter?.let { it(r.url.toString()) }} ?: false
            }
        })
    }

    private fun handleError(errorMsg : String) {
        val channel = errorChannel
        CoroutineScope(Dispatchers.Default).launch{
            try {
                channel.send(Exception(errorMsg))
            } catch (e : Exception) {
                /* cannot notify that error occurred, nothing much we can do, we swallow the exception */
            }
        }
    }

    override suspend fun evaluateJavascript(script: String): String? {
        /* we use a channel here to make this call synchronous */
        val resultChannel = Channel<String>()
        // WebView calls are made on the main thread; the result comes back through the callback
        // and the channel.
        CoroutineScope(Dispatchers.Main).launch {
            webViewWrapper.evaluateJavascript(script, ValueCallback<String> { result ->
                /* send the result to the result channel to unblock the receiver (see bottom of this method) */
                CoroutineScope(Dispatchers.Default).launch{ resultChannel.send(result) }
            })
        }
        /* unblock once the result is placed on the channel */
        return resultChannel.receive()
    }

    override suspend fun injectScript(script: String) {
        evaluateJavascript(script)
    }

    override fun getContent(): String {
       return baseUrl
    }
    override suspend fun loadUrl(url: String) {
        // lastUrl is set before loading so the error callbacks compare against this request.
        withContext(Dispatchers.Main){
            lastUrl = url
            errorChannel = Channel()
            webViewWrapper.loadUrl(url)
        }
        try {
            // The first value received decides the outcome: null from onPageFinished returns
            // normally, an Exception from handleError is rethrown.
            val error = errorChannel.receive()
            if(error != null) {
                throw error
            }
        } finally {
            // Cancelling closes this load's channel after its one wait; later sends from the
            // client callbacks then throw and are absorbed by their catch blocks.
            errorChannel.cancel()
        }
    }

    override suspend fun loadDataWithBaseUrl(baseUrl: String, htmlMarkup: String) {
        withContext(Dispatchers.Main){
            lastUrl = baseUrl
            errorChannel = Channel()
            webViewWrapper.loadDataWithBaseURL(baseUrl, htmlMarkup, "text/html", "UTF-8", null)
        }
        try {
            val error = errorChannel.receive()
            if(error != null) {
                throw error
            }
        } finally {
            errorChannel.cancel()
        }
    }

    override fun onDestroy() {
        webViewWrapper.onDestroy()
    }
}
