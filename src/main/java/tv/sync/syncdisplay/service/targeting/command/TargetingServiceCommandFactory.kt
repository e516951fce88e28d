/*
 * Builds targeting commands that are all bound to one shared service instance.
 */
package tv.sync.syncdisplay.service.targeting.command

import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.targeting.TargetingService

class TargetingServiceCommandFactory(
    private var service: TargetingService?
) {

    /**
     * Requires a non-null id array, although the command it builds accepts null.
     */
    fun createTargetingCommand(
        audiotrackId:Int?,
        campaignIds: Array<Int>,
        callback: ServiceCallback<TargetingResponse>?
    ): TargetingServiceCommand {
        return TargetingServiceCommand(service, audiotrackId, campaignIds, callback)
    }
}
