/*
 * Base for log outputs; SyncLog filters on transportType, and level defaults to 6.
 */
package tv.sync.syncdisplay.logs

abstract class AbstractLogsTransport(val transportType: Int, protected val level: Int = 6) : LogObservable {
    abstract fun log(logType: LogsType, level: Int, message:String,meta:Any? = null)
}
