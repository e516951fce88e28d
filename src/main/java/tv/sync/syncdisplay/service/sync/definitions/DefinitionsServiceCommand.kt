/*
 * Fetches definitions for one campaign: executeCommand asks the sync service for the URL with this
 * object as callback. onServiceResponse then rewraps the result with the campaign id for the
 * caller's callback.
 */
package tv.sync.syncdisplay.service.sync.definitions

import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceCommand
import tv.sync.syncdisplay.service.ServiceResponse
import tv.sync.syncdisplay.service.sync.SyncService

class DefinitionsServiceCommand(private val syncService: SyncService?, private val campaignId: Int, private val definitionsUrl: String, private val callback: ServiceCallback<DefinitionsResponseCallback>?) : ServiceCommand, ServiceCallback<Definitions> {

    override fun executeCommand() {
        // With a null syncService nothing is requested and the callback never fires.
        syncService?.getDefinitions(definitionsUrl, this)
    }

    override fun onServiceResponse(result: ServiceResponse<Definitions>?) {
        // A null result still produces a response, with null success, data and error.
        callback?.onServiceResponse(ServiceResponse(result?.success, DefinitionsResponseCallback(campaignId, result?.data), result?.error))
    }
}
