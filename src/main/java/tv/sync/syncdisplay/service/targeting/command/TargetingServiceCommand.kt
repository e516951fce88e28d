/*
 * Captures a targeting request's arguments so that executeCommand can run it later.
 */
package tv.sync.syncdisplay.service.targeting.command

import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceCommand
import tv.sync.syncdisplay.service.targeting.TargetingService

class TargetingServiceCommand(
    private var service: TargetingService?,
    private var audiotrackId:Int?,
    private var ids: Array<Int>?,
    private var callback: ServiceCallback<TargetingResponse>?
) : ServiceCommand {

    /**
     * A null service makes this a no-op, and the callback then never fires.
     */
    override fun executeCommand() {
        service?.getCampaignsFiltered(audiotrackId,ids,callback)
    }
}
