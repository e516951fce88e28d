package tv.sync.syncwebview

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

/**
 * Load a new web page in a Custom Tab.
 * Call the loadUrl method to load a web page.
 */
class CustomTabWebView(context: Context, private val packageName: String) {


    // Current context
    private val contextWeak: WeakReference<Context> = WeakReference(context)

    // Service connection with the custom tab
    private var serviceBounded = false
    private var serviceConnection: CustomTabConnection? = null
    private var session: CustomTabsSession? = null

    /**
     * Latest requested URL. If loadUrl is called again before the service connects, only the last
     * URL opens.
     */
    private var currentUrl: String? = null

    /**
     * Open the url in a custom tab
     */
    private fun openUrl() {
        // Does nothing once the context has been garbage-collected.
        contextWeak.get()?.let { context ->

            val mCustomTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder(session).build()
            mCustomTabsIntent.launchUrl(context, Uri.parse(currentUrl))
        }
    }


    /**
     * After the service is bounded, try to open the url
     */
    private fun onServiceConnected(client: CustomTabsClient?) {
        serviceBounded = true
        client?.warmup(0L)
        // The session stays null if the client is null or newSession fails. The builder then
        // launches without a session.
        session = client?.newSession(null)

        // Opens the URL that was deferred while binding. destroy() clears it, so a connection that
        // arrives later opens nothing.
        if (currentUrl != null) openUrl()
    }


    /**
     * If the service is disconnected, clear all reference
     */
    private fun onServiceDisconnected() {
        serviceBounded = false
        // With no session left, the next loadUrl binds the service again.
        session = null
    }


    /**
     * Attempts to open the url in a custom tab
     *
     * @param url - URL string that you want to open on the screen
     */
    fun loadUrl(url: String) {
        currentUrl = url

        // If the session is not binded yet, bind it and then open the page url
        if (session == null) {
            contextWeak.get()?.let { context ->

                serviceConnection = CustomTabConnection(this)
                CustomTabsClient.bindCustomTabsService(
                    context,
                    packageName,
                    serviceConnection as CustomTabConnection
                )
            }
        } else {
            // Reuses the existing session without rebinding.
            openUrl()
        }
    }


    /**
     * Attempts to disconnect the session with the custom tab service and clear all reference
     *
     * It is necessary on the session context, you should disconnect the service by calling
     * this method in the onDestroy lifecycle method
     */
    fun destroy() {
        currentUrl = null

        if (serviceConnection != null) {
            contextWeak.get()?.unbindService(serviceConnection!!)
        }
    }


    /**
     * Internal class CustomTabsServiceConnection used to bound and reconnect the customTabsConnection
     */
    private class CustomTabConnection(ctwv: CustomTabWebView): CustomTabsServiceConnection() {
        /**
         * Only a soft reference is kept, so the binding does not keep the view alive. Callbacks
         * are dropped once the view is collected.
         */
        private val softRef = SoftReference<CustomTabWebView>(ctwv)

        override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
            softRef.get()?.onServiceConnected(client)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            softRef.get()?.onServiceDisconnected()
        }

    }
}
