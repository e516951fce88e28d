/*
 * Final retry stage: it drains its queue like the base class but ignores outcomes, so failures
 * here are dropped.
 */
package tv.sync.syncdisplay.service.tracking.command

import tv.sync.syncdisplay.service.ServiceCommandFactory
import tv.sync.syncdisplay.service.ServiceResponse

class TrackingLastTryServiceCommand(serviceCommandFactory: ServiceCommandFactory?) :
    AbstractTrackingServiceCommandHandler(serviceCommandFactory) {

    override fun onServiceResponse(result: ServiceResponse<TrackingResponse>?) {
    }


}
