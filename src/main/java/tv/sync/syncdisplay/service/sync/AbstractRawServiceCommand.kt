/*
 * Base for commands that fetch a URL's raw bytes through a SyncService and receive the result
 * themselves as the callback.
 */
package tv.sync.syncdisplay.service.sync

import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceCommand

abstract class AbstractRawServiceCommand(private var service: SyncService?, private var url: String)
    : ServiceCommand, ServiceCallback<ByteArray> {

    override fun executeCommand() {
        service?.getRawResource(url, this)
    }
}
