/*
 * Creates a TrackingServiceCommand per report, bound to the stored TrackingService, with the given
 * callback receiving its outcome.
 */
package tv.sync.syncdisplay.service.tracking.command

import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.tracking.TrackingData
import tv.sync.syncdisplay.service.tracking.TrackingService

class TrackingServiceCommandFactory(private var service: TrackingService?) {
    fun createTrackingCommand(
        data: TrackingData?,
        callback: ServiceCallback<TrackingResponse>?
    ): TrackingServiceCommand{
        return TrackingServiceCommand(service, data, callback)
    }
}
