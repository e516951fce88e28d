/*
 * Executing this command asks the sync service for campaigns via the stored callback, and nothing
 * happens when no service was given.
 */
package tv.sync.syncdisplay.service.sync.campaigns

import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceCommand
import tv.sync.syncdisplay.service.sync.SyncService

class CampaignsServiceCommand(
    private val syncService: SyncService?,
    private val callback: ServiceCallback<Campaigns>?
) : ServiceCommand {

    override fun executeCommand() {
        syncService?.getCampaigns(callback)
    }
}
