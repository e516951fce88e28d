/*
 * Tracks whether an internet-capable network is reachable and publishes it as a NetworkState
 * stream. The subject starts from the current connection status of the active network. The
 * registered callback then pushes CONNECTED or DISCONNECTED as networks appear or drop. destroy()
 * drops the subject and unregisters the callback, and after that networkSate returns null.
 */
package tv.sync.syncdisplay.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class NetworkManagerImpl(context: Context) : ConnectivityManager.NetworkCallback(), NetworkManager {

    private var connectivityManager: ConnectivityManager? =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Declared after connectivityManager because its initializer reads it. A BehaviorSubject
     * replays the latest state, so new subscribers get the current status immediately.
     */
    private var networkSubject: BehaviorSubject<NetworkState>? = if (connectivityManager?.activeNetworkInfo?.isConnected == true) {
        BehaviorSubject.createDefault<NetworkState>(NetworkState.CONNECTED)
    } else {
        BehaviorSubject.createDefault<NetworkState>(NetworkState.DISCONNECTED)
    }

    init {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager?.registerNetworkCallback(request, this)
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        // Any lost network emits DISCONNECTED, even if another network stays available.
        networkSubject?.onNext(NetworkState.DISCONNECTED)
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        val networkInfo = connectivityManager?.getNetworkInfo(network)
        val networkState =  if (networkInfo?.isConnected == true) NetworkState.CONNECTED else NetworkState.DISCONNECTED
        networkSubject?.onNext(networkState)
    }

    override val networkSate: Observable<NetworkState>?
        get() = networkSubject

    override fun destroy() {
        networkSubject = null
        connectivityManager?.unregisterNetworkCallback(this)
        connectivityManager = null
    }
}
