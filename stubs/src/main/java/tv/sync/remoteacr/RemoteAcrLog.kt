// Stand-in for the remote ACR client module: its log switch.
package tv.sync.remoteacr

object RemoteAcrLog {
    @JvmField
    var DEBUG_MODE: Boolean = false
}
