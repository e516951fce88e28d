/*
 * Raw download command for a track's sprite binary. Its byte response is re-wrapped with the track
 * id so the callback knows which track it belongs to.
 */
package tv.sync.syncdisplay.service.sync.audiotracks

import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceResponse
import tv.sync.syncdisplay.service.sync.AbstractRawServiceCommand
import tv.sync.syncdisplay.service.sync.SyncService

class SsbinServiceCommand(syncService: SyncService?, url: String, private var audiotrackId: Int, private val callback: ServiceCallback<SsbinResponseCallback>?) : AbstractRawServiceCommand(syncService, url) {

    override fun onServiceResponse(result: ServiceResponse<ByteArray>?) {
        if (callback != null) {
            // A null result passes null success, data and error on. Without a callback, the
            // response is dropped.
            callback.onServiceResponse(ServiceResponse(result?.success, SsbinResponseCallback(audiotrackId, result?.data), result?.error))
        }
    }

}
