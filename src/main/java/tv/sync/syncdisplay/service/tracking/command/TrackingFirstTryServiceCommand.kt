/*
 * First attempt stage. It flushes the next stage's retries before its own queue, and hands a
 * failed report's data to the next stage, which resends it on the following run. A null result is
 * ignored.
 */
package tv.sync.syncdisplay.service.tracking.command

import tv.sync.syncdisplay.service.ServiceCommandFactory
import tv.sync.syncdisplay.service.ServiceResponse

class TrackingFirstTryServiceCommand(serviceCommandFactory: ServiceCommandFactory?) :
    AbstractTrackingServiceCommandHandler(serviceCommandFactory) {

    override fun executeCommand() {
        handler?.executeCommand()
        super.executeCommand()
    }

    @Synchronized
    override fun onServiceResponse(result: ServiceResponse<TrackingResponse>?) {
        if (result?.success == false) {
            handler?.addTracking(result.data?.trackingSended)
        }
    }


}
