/*
 * Works out which audiotracks need fresh ssbin data, fetches it through one grouped service
 * command, and stores each payload in the temporary accessor. executeUpdateCommand fills the
 * shared ssbinsToUpdate map, which maps audiotrack id to URL. createAndSendSsbinUpdateCommand
 * builds one request per entry, and onServiceResponse drains the map one response at a time. Once
 * the map is empty, tryNextUpdate hands control on. The methods that touch the map are
 * synchronized on the handler.
 */
package tv.sync.syncdisplay.update.updater.audiodetection

import android.util.Log
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.logs.LogsType
import tv.sync.syncdisplay.logs.SyncLog
import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceCommandFactory
import tv.sync.syncdisplay.service.ServiceCommandGroup
import tv.sync.syncdisplay.service.ServiceResponse
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotracks
import tv.sync.syncdisplay.service.sync.audiotracks.SsbinResponseCallback
import tv.sync.syncdisplay.update.updater.AbstractUpdateHandler

open class SsbinUpdateHandler(
    serviceCommandFactory: ServiceCommandFactory,
    currentSyncResourcesDataAccessor: DataAccessor,
    temporarySyncResourcesDataAccessor: DataAccessor,
) : AbstractUpdateHandler(
    serviceCommandFactory,
    currentSyncResourcesDataAccessor,
    temporarySyncResourcesDataAccessor,
), ServiceCallback<SsbinResponseCallback> {

    /**
     * Pending audiotrack id to ssbin URL. Entries leave when a command can't be built or a
     * response arrives, and an empty map means this step is done.
     */
    private var ssbinsToUpdate: MutableMap<Int, String> = mutableMapOf()

    @Synchronized
    override fun executeUpdateCommand() {
        // Reassigning discards any entries still pending from an earlier run.
        ssbinsToUpdate = getSsbinToUpdate()
        if (hasSsbinToUpdate()) {
            createAndSendSsbinUpdateCommand()
        } else {
            tryNextUpdate()
        }
    }

    /**
     * A new track with a non-empty URL is selected unless a current track with the same id has the
     * same URL and its sprite sheet data exists. Example: for track 5 with URL A in both lists, it
     * is selected if getSpriteSheetData(5) is null and skipped otherwise. A track missing from the
     * current list is selected, and a track with an empty URL never is.
     */
    protected open fun getSsbinToUpdate(): MutableMap<Int, String> {
        // With no current audiotracks the list is empty, so every new track with a URL gets
        // selected.
        val audiotracksCurrent = currentSyncResourcesDataAccessor?.audiotracks?.audiotracks ?: listOf()

        val ssbinToUpdate = mutableMapOf<Int, String>()

        getAudiotracks()?.audiotracks?.forEach { audiotrackNew ->
            var needUpdate = audiotrackNew.ssbinUrl.isNotEmpty()

            for (audiotrackOld in audiotracksCurrent) {
                if (audiotrackOld.audiotrackId == audiotrackNew.audiotrackId) {
                    if (needUpdate) {
                        needUpdate = if (audiotrackOld.ssbinUrl == audiotrackNew.ssbinUrl) {
                            currentSyncResourcesDataAccessor?.getSpriteSheetData(audiotrackOld.audiotrackId) == null
                        } else {
                            true
                        }
                    }
                    // Only the first current track with a matching id is compared.
                    break
                }
            }

            if (needUpdate) {
                ssbinToUpdate[audiotrackNew.audiotrackId] = audiotrackNew.ssbinUrl
            }
        }

        return ssbinToUpdate
    }

    protected fun getAudiotracks(): Audiotracks? {
        // Uses the temporary accessor's audiotracks and falls back to the current ones when that
        // is null.
        return temporarySyncResourcesDataAccessor?.audiotracks ?: run { return currentSyncResourcesDataAccessor?.audiotracks }
    }

    @Synchronized
    private fun hasSsbinToUpdate() = ssbinsToUpdate.isNotEmpty()

    @Synchronized
    private fun createAndSendSsbinUpdateCommand() {
        val serviceCommandGroup = ServiceCommandGroup()
        // Iterates over a copy because the catch removes entries from ssbinsToUpdate, and removing
        // from the map being iterated would throw.
        ssbinsToUpdate.toMap().forEach { entry ->
            try {
                serviceCommandGroup.addServiceCommand(
                    serviceCommandFactory?.createSsbinServiceCommand(
                        entry.key,
                        // Timestamp query parameter bypasses cached responses
                        entry.value.replace("http://", "https://") + "?bust=" + System.currentTimeMillis(),
                        this,
                    )
                )
            } catch (e: IllegalStateException) {
                SyncLog.log(LogsType.GENERAL, Log.ERROR, e.message ?: "", null)
                // Dropping the entry keeps the map limited to requests that were actually sent, so
                // the completion check can reach empty.
                ssbinsToUpdate.remove(entry.key)
            }
        }
        // If no command could be built, no response will ever arrive, so the next update is
        // started here.
        if (allSsbinUploadFinished()) {
            tryNextUpdate()
        } else {
            notifyServiceCommandObserver(serviceCommandGroup)
        }
    }

    @Synchronized
    override fun onServiceResponse(result: ServiceResponse<SsbinResponseCallback>?) {
        // The entry is removed by the id in the response data, so a response without data leaves
        // its entry pending.
        result?.data?.audiotrackId?.let { audiotrackId ->
            ssbinsToUpdate.remove(audiotrackId)
        }
        // A failed response still counts as finished, but nothing is saved for it.
        if (result?.success == true) {
            saveSsbin(result.data)
        }
        if (allSsbinUploadFinished()) tryNextUpdate()
    }

    private fun saveSsbin(ssbinResponseCallback: SsbinResponseCallback?) {
        temporarySyncResourcesDataAccessor?.putSpriteSheet(ssbinResponseCallback?.audiotrackId, ssbinResponseCallback?.rawData)
    }

    @Synchronized
    private fun allSsbinUploadFinished() = ssbinsToUpdate.isEmpty()
}
