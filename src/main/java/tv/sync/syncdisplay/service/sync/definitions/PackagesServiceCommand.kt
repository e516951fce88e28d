/*
 * Passes a raw byte response for a URL on to the callback, tagged with the campaign id;
 * AbstractRawServiceCommand makes the request.
 */
package tv.sync.syncdisplay.service.sync.definitions

import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceResponse
import tv.sync.syncdisplay.service.sync.AbstractRawServiceCommand
import tv.sync.syncdisplay.service.sync.SyncService

class PackagesServiceCommand(syncService: SyncService?, private val campaignId: Int, url: String, private val callback: ServiceCallback<PackageResponseCallback>?):
    AbstractRawServiceCommand(syncService, url){


    override fun onServiceResponse(result: ServiceResponse<ByteArray>?) {
        // A null result still yields a response, with null success, data and error.
        callback?.onServiceResponse(ServiceResponse(result?.success, PackageResponseCallback(campaignId, result?.data), result?.error))
    }

}
