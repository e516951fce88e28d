/*
 * Defers a settings fetch: executeCommand asks the held SyncService for settings with the held
 * callback, and does nothing when the service is null.
 */
package tv.sync.syncdisplay.service.sync.settings

import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceCommand
import tv.sync.syncdisplay.service.sync.SyncService

class SettingsServiceCommand internal constructor(private var service: SyncService?, private var callback : ServiceCallback<Settings>?) : ServiceCommand {

    override fun executeCommand() {
        this.service?.getSettings(this.callback)
    }
}
