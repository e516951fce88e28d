/*
 * Fans log messages out to registered transports, but only while logging is enabled. Each
 * transport is added once, and log submits the delivery as a Runnable to ThreadManager.syncLog,
 * which passes the message to the matching transports.
 */
package tv.sync.syncdisplay.logs

import java.util.Collections
import tv.sync.syncdisplay.ThreadManager

object SyncLog {
    private var enable = false
    const val NATIVE = 1
    const val IN_APP = 2
    const val ALL = 3

    private val transports: MutableList<AbstractLogsTransport> =
        Collections.synchronizedList(ArrayList<AbstractLogsTransport>())

    @Synchronized
    fun enableLog(enable:Boolean){
        this.enable=enable
    }
    fun addTransport(transportToAdd: AbstractLogsTransport) {
        // Adding the same instance twice is ignored, so no transport receives a message twice.
        if(!transports.contains(transportToAdd)){
            transports.add(transportToAdd)
        }
    }

    @Synchronized
    fun log(logType: LogsType, level: Int, message:String,meta:Any? = null,transportType:Int = ALL) {
        // The flag is read at call time, so deliveries already submitted still run after logging
        // is disabled.
        if(enable){
            ThreadManager.syncLog.submit(object : Runnable {
                override fun run() {
                    // Forward to every transport matching the requested type
                    for (transport in synchronized(transports) { transports.toList() }) {
                        // ALL (3) reaches every transport, while a NATIVE (1) request reaches only
                        // transports of type 1. A transport whose own type is ALL therefore
                        // receives only ALL requests.
                        if (transportType == ALL || transport.transportType == transportType) {
                            transport.log(logType, level, message, meta)
                        }
                    }
                }
            })
        }
    }
}
