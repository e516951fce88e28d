/*
 * Sorts the device's active network into a ConnectionType: wired, Wi-Fi, or a cellular generation.
 * Transports are checked in a fixed priority order, and the cellular generation is read only when
 * a TelephonyManager exists and READ_PHONE_STATE is granted; otherwise the result is
 * CELLULAR_UNKNOWN. getConnectionType returns null when the connectivity service is missing, no
 * capabilities come back, no listed transport matches, or the lookup throws.
 */
package com.zalnelia.bluestack.sdk.perf.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.zalnelia.bluestack.util.DebugLog

internal class ConnectionTypeProvider(private val context: Context) {

    /**
     * Tag for the debug log written when the lookup fails.
     */
    private var tag: String = ConnectionTypeProvider::class.java.simpleName

    /**
     * Any exception from the lookup is logged and turned into null, so callers get no type instead
     * of a crash.
     */
    fun getConnectionType(): ConnectionType? {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return connectivityManager?.let {
            try {
                getActiveNetworkType(it)
            } catch (e: Exception) {
                DebugLog.d(tag, "Exception while fetching connection type: ${e.message}")
                null
            }
        }
    }

    /**
     * When no capabilities come back for the active network, the result is null.
     */
    private fun getActiveNetworkType(connectivityManager: ConnectivityManager): ConnectionType? {
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        return capabilities?.let { networkCapabilities ->
            when {
                hasWiredTransport(networkCapabilities) -> ConnectionType.WIRED

                hasWifiTransport(networkCapabilities) -> ConnectionType.WIFI

                hasCellularTransport(networkCapabilities) -> getCellularNetworkType(
                    (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
                )

                else -> null
            }
        }
    }

    fun hasWiredTransport(networkCapabilities: NetworkCapabilities): Boolean {
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    fun hasWifiTransport(networkCapabilities: NetworkCapabilities): Boolean {
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    fun hasCellularTransport(networkCapabilities: NetworkCapabilities): Boolean {
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    /**
     * Example: on an LTE network without READ_PHONE_STATE granted, the result is CELLULAR_UNKNOWN
     * rather than CELLULAR_4G.
     */
    fun getCellularNetworkType(telephonyManager: TelephonyManager?): ConnectionType {

        return if (telephonyManager != null && hasPhoneStatePermission())
            getCellularType(telephonyManager.dataNetworkType)
        else ConnectionType.CELLULAR_UNKNOWN
    }

    private fun hasPhoneStatePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Folds TelephonyManager network type codes into generations; IWLAN counts as 4G, and any code
     * not listed, including unknown ones, gives CELLULAR_UNKNOWN.
     */
    private fun getCellularType(networkType: Int): ConnectionType = when (networkType) {
        TelephonyManager.NETWORK_TYPE_1xRTT,
        TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_EDGE,
        TelephonyManager.NETWORK_TYPE_GPRS,
        TelephonyManager.NETWORK_TYPE_IDEN,
        TelephonyManager.NETWORK_TYPE_GSM
        -> ConnectionType.CELLULAR_2G

        TelephonyManager.NETWORK_TYPE_EHRPD,
        TelephonyManager.NETWORK_TYPE_EVDO_0,
        TelephonyManager.NETWORK_TYPE_EVDO_A,
        TelephonyManager.NETWORK_TYPE_EVDO_B,
        TelephonyManager.NETWORK_TYPE_HSDPA,
        TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_HSPAP,
        TelephonyManager.NETWORK_TYPE_HSUPA,
        TelephonyManager.NETWORK_TYPE_UMTS,
        TelephonyManager.NETWORK_TYPE_TD_SCDMA
        -> ConnectionType.CELLULAR_3G

        TelephonyManager.NETWORK_TYPE_LTE,
        TelephonyManager.NETWORK_TYPE_IWLAN,
        19 // NETWORK_TYPE_LTE_CA
        -> ConnectionType.CELLULAR_4G

        20 // NETWORK_TYPE_NR
        -> ConnectionType.CELLULAR_5G

        else -> ConnectionType.CELLULAR_UNKNOWN
    }

    /**
     * value holds the label string; note that CELLULAR_UNKNOWN's label is "UNKNOWN", not its
     * constant name.
     */
    enum class ConnectionType(val value: String) {
        WIRED("WIRED"),
        WIFI("WIFI"),
        CELLULAR_UNKNOWN("UNKNOWN"),
        CELLULAR_2G("2G"),
        CELLULAR_3G("3G"),
        CELLULAR_4G("4G"),
        CELLULAR_5G("5G")
    }
}
