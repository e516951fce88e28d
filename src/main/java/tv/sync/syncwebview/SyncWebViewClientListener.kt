/*
 * Hears page start and finish, raw page messages and redirected links.
 */
package tv.sync.syncwebview

interface SyncWebViewClientListener {
    fun onPageStarted(url: String?)
    fun onPageFinished(url: String?)
    fun onNativeHandle(messageData: String?)
    fun onRedirect(redirect: String?)
}
