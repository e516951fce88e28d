// Stand-in for the remote ACR client module: its interface.
package tv.sync.remoteacr

import org.json.JSONObject

interface RemoteAcr {
    fun subscribe(observer: RemoteAcrObserver)
    fun setConfiguration(configuration: JSONObject)
    fun processAcr(pcm: ByteArray)
}
