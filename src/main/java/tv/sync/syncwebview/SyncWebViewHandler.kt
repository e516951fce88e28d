package tv.sync.syncwebview

import org.json.JSONObject

/**
 * Answers the page's calls ({"method", "args", "callbackId"}) and learns when the page closed.
 */
interface SyncWebViewHandler {
    fun handleNativeCall(message: JSONObject)
    fun syncWebViewClosed()
}
