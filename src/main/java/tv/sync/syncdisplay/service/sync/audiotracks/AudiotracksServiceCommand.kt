/*
 * When executed, asks the SyncService to fetch the audio tracks and report to the given callback.
 * With no service, it does nothing.
 */
package tv.sync.syncdisplay.service.sync.audiotracks

import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceCommand
import tv.sync.syncdisplay.service.sync.SyncService

class AudiotracksServiceCommand(private val syncService: SyncService?, private val callback: ServiceCallback<Audiotracks>?) : ServiceCommand {


    override fun executeCommand() {


        if (syncService != null) {
            syncService.getAudiotracks(callback)
        }


    }

}
