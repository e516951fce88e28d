package tv.sync.syncwebview

import android.content.res.Configuration
import android.view.ViewGroup
import android.webkit.ValueCallback

/**
 * A page shown over part of a container, at y/x with size w/h in pixels.
 */
interface SyncWebView {
    fun open(url: String, container: ViewGroup, y: Int, x: Int, w: Int, h: Int, transparent: Boolean,
             handler: SyncWebViewHandler, options: ClientOptions)
    fun evaluateJavascript(script: String, callback: ValueCallback<String>?)
    fun show()
    fun hide()
    fun close()
    fun configurationChange(config: Configuration)
    fun addWebViewClientListener(listener: SyncWebViewClientListener)
}
