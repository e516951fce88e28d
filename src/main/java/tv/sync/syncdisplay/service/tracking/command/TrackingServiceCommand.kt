/*
 * Wraps one TrackingData send. It logs the report, posts it through the TrackingService with
 * itself as callback, and translates the Boolean response into a TrackingResponse outcome for its
 * retry stage.
 */
package tv.sync.syncdisplay.service.tracking.command

import android.util.Log
import tv.sync.syncdisplay.logs.LogsType
import tv.sync.syncdisplay.logs.SyncLog
import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceCommand
import tv.sync.syncdisplay.service.ServiceResponse
import tv.sync.syncdisplay.service.tracking.TrackingData
import tv.sync.syncdisplay.service.tracking.TrackingService

class TrackingServiceCommand(
    private var service: TrackingService?,
    private var data: TrackingData?,
    private var callback: ServiceCallback<TrackingResponse>?
) : ServiceCommand, ServiceCallback<Boolean> {

    override fun executeCommand() {
        SyncLog.log(LogsType.TRACKING, Log.INFO, "Report \'${data?.event}\' sent", data.toString())
        service?.post(data, this)
    }

    override fun onServiceResponse(result: ServiceResponse<Boolean>?) {
        // Only success is checked. On failure the original data goes back with the error, so the
        // stage can queue it again.
        if(result?.success == true){
            callback?.onServiceResponse(ServiceResponse(true, null))
        } else {
            callback?.onServiceResponse(ServiceResponse(false, TrackingResponse(data), result?.error))
        }
    }
}
