package tv.sync.syncdisplay.logs

/**
 * A receiver of the SDK's logs, registered with SyncLog.addTransport.
 */
interface LogObservable
