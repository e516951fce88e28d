/*
 * Fetches settings with one service command and reports running, success or error through update
 * statuses. On success it applies the log switch, stores the settings in the temporary accessor
 * and then calls tryNextUpdate. canExecuteNextUpdate adds the condition that the stored settings
 * have the SDK enabled.
 */
package tv.sync.syncdisplay.update.updater.settings

import android.util.Log
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.logs.LogsType
import tv.sync.syncdisplay.logs.SyncLog
import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceCommandFactory
import tv.sync.syncdisplay.service.ServiceResponse
import tv.sync.syncdisplay.service.sync.settings.Settings
import tv.sync.syncdisplay.update.UpdateStatus
import tv.sync.syncdisplay.update.updater.AbstractUpdateHandler

class SettingsUpdateHandler(
    serviceCommandFactory: ServiceCommandFactory,
    currentSyncResourcesDataAccessor: DataAccessor,
    temporarySyncResourcesDataAccessor: DataAccessor
) : AbstractUpdateHandler(
    serviceCommandFactory, currentSyncResourcesDataAccessor, temporarySyncResourcesDataAccessor), ServiceCallback<Settings> {

    override fun executeUpdateCommand() {
        try {
            notifyUpdateStatus(UpdateStatus.SETTINGS_RUNNING)
            val serviceCommandSettings = serviceCommandFactory?.createSettingsServiceCommand(this)
            notifyServiceCommandObserver(serviceCommandSettings)
        } catch (e: IllegalStateException) {
            SyncLog.log(LogsType.GENERAL, Log.ERROR, e.message ?: "", null)
            notifyUpdateStatus(UpdateStatus.SETTINGS_ERROR)
        }
    }

    override fun onServiceResponse(result: ServiceResponse<Settings>?) {
        if (result?.success == true) {
            notifyUpdateStatus(UpdateStatus.SETTINGS_SUCCESS)
            val settings = result.data

            // Null settings turn logging off.
            SyncLog.enableLog(settings?.sdkLogsEnabled() ?: false)
            // The settings are stored before tryNextUpdate, so any later read of the temporary
            // accessor's settings, such as in canExecuteNextUpdate, gets these ones.
            saveSettings(settings)
            tryNextUpdate()
        } else {
            // A failed response ends the chain here, because tryNextUpdate is not called.
            notifyUpdateStatus(UpdateStatus.SETTINGS_ERROR)
        }
    }

    private fun saveSettings(settings: Settings?) {
        temporarySyncResourcesDataAccessor?.putSettings(settings)
    }

    override fun canExecuteNextUpdate(): Boolean {
        // A missing accessor or missing settings gives false. The parent check runs only when
        // sdkEnabled is true.
        return temporarySyncResourcesDataAccessor?.settings?.sdkEnabled() ?: false
                && super.canExecuteNextUpdate()
    }
}
