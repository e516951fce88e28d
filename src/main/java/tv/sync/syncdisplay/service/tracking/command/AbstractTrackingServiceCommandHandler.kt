/*
 * Base of a chain of tracking retry stages. Each stage queues commands built from TrackingData and
 * receives their outcomes as the callback. addTracking and executeCommand lock the same list, so
 * new reports wait while a stage drains its queue in insertion order. Subclasses decide in
 * onServiceResponse where a failed report goes, and handler links to the next stage.
 */
package tv.sync.syncdisplay.service.tracking.command

import android.util.Log
import tv.sync.syncdisplay.logs.LogsType
import tv.sync.syncdisplay.logs.SyncLog
import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceCommand
import tv.sync.syncdisplay.service.ServiceCommandFactory
import tv.sync.syncdisplay.service.tracking.TrackingData
import java.util.Collections

abstract class AbstractTrackingServiceCommandHandler(private var serviceCommandFactory: ServiceCommandFactory?) : ServiceCommand, ServiceCallback<TrackingResponse>{
    protected var handler:AbstractTrackingServiceCommandHandler? = null
    /**
     * Commands waiting for the next executeCommand. Each one is removed before it runs, so it is
     * posted once per queueing.
     */
    private val trackingsToSend = Collections.synchronizedList(mutableListOf<TrackingServiceCommand>())

    override fun executeCommand(){
        synchronized(trackingsToSend){
            while(!trackingsToSend.isEmpty()){
                trackingsToSend.removeAt(0).executeCommand()
            }
        }
    }

    fun setNextHandler(handler: AbstractTrackingServiceCommandHandler){
        this.handler = handler
    }

    fun addTracking(data: TrackingData?){
        synchronized(trackingsToSend) {
            try {
                serviceCommandFactory?.createTrackingServiceCommand(data, this)?.let {
                    trackingsToSend.add(it)
                }
            } catch (exception: IllegalStateException) {
                SyncLog.log(
                    LogsType.GENERAL,
                    Log.ERROR,
                    exception.message ?: "",
                    null
                )
            }
        }
    }
}
