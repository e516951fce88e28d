/*
 * Reports the device's current network as one of four types, read fresh from ConnectivityManager
 * on each call.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import sdk.SasSdk

/**
 * The kind of network the device is on.
 */
object NetworkInfoProvider {

    enum class NetworkType {
        NETWORK_CONNECTION_TYPE_UNKNOWN,
        NETWORK_CONNECTION_TYPE_NONE,
        NETWORK_CONNECTION_TYPE_CELL,
        NETWORK_CONNECTION_TYPE_WIFI;

        companion object {
            fun current(): NetworkType {
                // Until SasSdk.initialize has stored a context, the answer is unknown rather than
                // none.
                val context = SasSdk.applicationContext ?: return NETWORK_CONNECTION_TYPE_UNKNOWN
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // No active network, or one without capabilities, counts as no connection.
                val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return NETWORK_CONNECTION_TYPE_NONE
                return when {
                    // Wi-Fi is checked first, so a network that reports both transports counts as
                    // Wi-Fi; any other transport falls through to unknown.
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NETWORK_CONNECTION_TYPE_WIFI
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NETWORK_CONNECTION_TYPE_CELL
                    else -> NETWORK_CONNECTION_TYPE_UNKNOWN
                }
            }
        }
    }
}
