/*
 * Connectivity as the SDK sees it: connected or disconnected.
 */
package tv.sync.syncdisplay.network

enum class NetworkState {
    CONNECTED,
    DISCONNECTED
}
