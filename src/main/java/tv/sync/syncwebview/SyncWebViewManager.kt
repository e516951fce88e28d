/*
 * open replaces any current WebView with a new one in the container. The new view is wired to a
 * Bridge for the page's calls and to a Client that diverts links to other schemes and injects
 * SyncCore into chosen local files. The handler given to open receives the page's calls until
 * close removes the view and notifies it. The visible flag outlives each view, and listeners are
 * shared by all views and hear every page's events.
 */
package tv.sync.syncwebview

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Collections
import org.json.JSONObject

/**
 * Shows a page in a WebView laid over its container. Local pages named in the options get the
 * SyncCore script, through which the page calls the handler (SyncCore.call, SyncCore.close) and
 * receives answers (SyncCore.nativeCallback). Links to other pages go to the listeners.
 * Every call is carried out on the main thread.
 */
class SyncWebViewManager(context: Context) : SyncWebView {
    private val context = context.applicationContext ?: context
    private val main = Handler(Looper.getMainLooper())
    /**
     * Listeners are read from the JavaScript bridge thread as well as the main thread, so the list
     * is synchronized and events iterate over a toList copy.
     */
    private val listeners: MutableList<SyncWebViewClientListener> = Collections.synchronizedList(mutableListOf())
    private var webView: WebView? = null
    private var handler: SyncWebViewHandler? = null
    /**
     * This flag is kept across views, so calling hide before open still opens the next page
     * invisible.
     */
    private var visible = true

    private fun onMain(block: () -> Unit) {
        // On the main thread the block runs inline and takes effect before returning; from any
        // other thread it is posted and the call returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }

    override fun open(url: String, container: ViewGroup, y: Int, x: Int, w: Int, h: Int, transparent: Boolean,
                      handler: SyncWebViewHandler, options: ClientOptions) = onMain {
        // Only one view exists at a time. The previous view is detached and destroyed without
        // telling the old handler.
        removeWebView()
        this.handler = handler
        val view = WebView(container.context)
        // JavaScript is needed for SyncCore, and file access for the local pages the client may
        // intercept.
        view.settings.javaScriptEnabled = true
        view.settings.allowFileAccess = true
        if (transparent) view.setBackgroundColor(Color.TRANSPARENT)
        // Exposes Bridge to the page as window.SyncNative, the name the injected script calls.
        view.addJavascriptInterface(Bridge(), NATIVE_NAME)
        view.webViewClient = Client(options)
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        // Width and height are pixels; x and y become the left and top margins, which places the
        // page at that offset in the container.
        container.addView(view, FrameLayout.LayoutParams(w, h).apply {
            leftMargin = x
            topMargin = y
        })
        webView = view
        // Loading starts last, once the view is attached and recorded, so a close coming from the
        // page finds the view.
        view.loadUrl(url)
    }

    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) = onMain {
        // With no page open this does nothing and the callback never runs.
        webView?.evaluateJavascript(script, callback)
    }

    override fun show() = onMain {
        visible = true
        webView?.visibility = View.VISIBLE
    }

    override fun hide() = onMain {
        visible = false
        webView?.visibility = View.INVISIBLE
    }

    override fun close() = onMain {
        // Closing twice, or before any open, does nothing and notifies no one.
        if (webView != null) {
            removeWebView()
            // The handler is cleared before it is called, so an open or close made from its
            // callback starts from a clean state.
            val closed = handler
            handler = null
            closed?.syncWebViewClosed()
        }
    }

    override fun configurationChange(config: Configuration) = onMain {
        // This only asks for a new layout; the size and position stay as open set them.
        webView?.requestLayout()
    }

    override fun addWebViewClientListener(listener: SyncWebViewClientListener) {
        // Duplicates are ignored, and this class has no way to remove a listener.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    /**
     * Detaches the view from whichever parent holds it and destroys it; with no view it only
     * leaves the field null.
     */
    private fun removeWebView() {
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        webView = null
    }

    /**
     * JavaScript interface methods run on a WebView background thread, not the main thread, hence
     * the posting below.
     */
    private inner class Bridge {
        @JavascriptInterface
        fun postMessage(message: String) {
            // Listeners get the raw text on the bridge thread, before the handler sees it and
            // whether or not it parses.
            listeners.toList().forEach { it.onNativeHandle(message) }
            // The handler is captured now, so the message goes to the handler current when it
            // arrived even if open replaces it before the post runs; JSON parsing happens on the
            // main thread.
            val target = handler
            main.post { target?.handleNativeCall(JSONObject(message)) }
        }

        @JavascriptInterface
        fun close() {
            // This goes through onMain, so the close itself runs on the main thread.
            this@SyncWebViewManager.close()
        }
    }

    private inner class Client(private val options: ClientOptions) : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
            listeners.toList().forEach { it.onPageStarted(url) }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            listeners.toList().forEach { it.onPageFinished(url) }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A request without a URL loads normally.
            val url = request?.url ?: return false
            if (url.scheme == "file") return false
            listeners.toList().forEach { it.onRedirect(url.toString()) }
            return true
        }

        /**
         * Called for each resource the page loads; returning null lets the WebView load it as
         * usual.
         */
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            val uri: Uri = request?.url ?: return null
            val path = uri.path
            // Only file: URLs are considered, and only when interception is on.
            if (!options.shouldIntercept || uri.scheme != "file" || path == null) return null
            val file = File(path)
            // Files are matched by name alone: with filesToInjectJs of index.html, both
            // /a/index.html and /b/index.html get SyncCore.
            if (!file.isFile || file.name !in options.filesToInjectJs) return null
            val page = file.readText()
            val script = "<script>$SYNC_CORE_JS</script>"
            // The search for <head> is case-sensitive and takes only the first literal match,
            // whose 6 characters are kept in front of the script.
            val index = page.indexOf("<head>")
            // For example, <html><head><title> becomes <html><head><script>…</script><title>; a
            // page without <head> gets the script at its very start.
            val injected = if (index >= 0) page.substring(0, index + 6) + script + page.substring(index + 6) else script + page
            // The result is always served as UTF-8 HTML; readText and toByteArray both use UTF-8
            // by default.
            return WebResourceResponse("text/html", "UTF-8", ByteArrayInputStream(injected.toByteArray()))
        }
    }

    companion object {
        /**
         * Global name of the Bridge object inside the page.
         */
        const val NATIVE_NAME = "SyncNative"
        /**
         * Defines SyncCore once per page. call stores its callback under a rising id and posts
         * {method, args, callbackId}, with args defaulting to [] and callbackId null when no
         * callback is given. nativeCallback(id, error, results) calls the stored callback with the
         * error followed by the results. close asks native to close.
         */
        const val SYNC_CORE_JS = "window.SyncCore=window.SyncCore||(function(){var c={},n=0;return{" +
            "call:function(m,a,f){var id=null;if(f){id=++n;c[id]=f;}" +
            "$NATIVE_NAME.postMessage(JSON.stringify({method:m,args:a||[],callbackId:id}));}," +
            "nativeCallback:function(id,e,r){var f=c[id];if(f){f.apply(null,[e].concat(r||[]));}}," +
            "close:function(){$NATIVE_NAME.close();}};})();"
    }
}
