package tv.sync.syncdisplay.update.updater.audiodetection

import android.util.Log

import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.logs.LogsType
import tv.sync.syncdisplay.logs.SyncLog
import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceCommandFactory
import tv.sync.syncdisplay.service.ServiceResponse
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotracks
import tv.sync.syncdisplay.update.UpdateStatus
import tv.sync.syncdisplay.update.updater.AbstractUpdateHandler

class AudiotracksUpdateHandler(
  serviceCommandFactory: ServiceCommandFactory,
  currentSyncResourcesDataAccessor: DataAccessor,
  temporarySyncResourcesDataAccessor: DataAccessor
) : AbstractUpdateHandler(
  serviceCommandFactory,
  currentSyncResourcesDataAccessor,
  temporarySyncResourcesDataAccessor
),
  ServiceCallback<Audiotracks> {

  /**
   * True when nothing is stored yet or the settings carry a new audiotracks version.
   */
  override fun needUpdate(): Boolean {
    return isAudiotracksDatasNonExist() || isAudiotracksVersionDifferentFromNewSettings()
  }

  /**
   * Checks if audiotracks data aren't defined in the current data accessor.
   */
  private fun isAudiotracksDatasNonExist(): Boolean =
    currentSyncResourcesDataAccessor?.audiotracks == null

  /**
   * Checks if the audiotrack version defined in the current settings is different from the audiotrack version defined in the temporary settings.
   *
   * The audiotrack version defined in the current settings is set to NULL if there are no previously saved settings in the current data accessor.
   */
  private fun isAudiotracksVersionDifferentFromNewSettings(): Boolean {
    val actualSettings = currentSyncResourcesDataAccessor?.settings
    val temporarySettings = temporarySyncResourcesDataAccessor?.settings
    // With no current settings the version stays null, so a pending version that is also null
    // counts as unchanged.
    var version: Long? = null
    val temporarySettingsVersion = temporarySettings?.versionAudiotracks()
    if (actualSettings != null) {
      version = actualSettings.versionAudiotracks()
    }
    return version != temporarySettingsVersion
  }

  override fun executeUpdateCommand() {
    // Only IllegalStateException is caught; any other exception goes to the caller.
    try {
      notifyUpdateStatus(UpdateStatus.AUDIOTRACKS_RUNNING)
      val callbackCommand = serviceCommandFactory?.createAudiotracksServiceCommand(
        this
      )
      notifyServiceCommandObserver(callbackCommand)
    } catch (e: IllegalStateException) {
      SyncLog.log(LogsType.GENERAL, Log.ERROR, e.message ?: "", null)
      notifyUpdateStatus(UpdateStatus.AUDIOTRACKS_ERROR)
    }
  }

  override fun onServiceResponse(result: ServiceResponse<Audiotracks>?) {
    // A null result counts as a failure. The next handler runs only on success, so an error stops
    // the chain here.
    if (result?.success == true) {
      notifyUpdateStatus(UpdateStatus.AUDIOTRACKS_SUCCESS)
      saveAudiotracks(result.data)
      tryNextUpdate()
    } else {
      notifyUpdateStatus(UpdateStatus.AUDIOTRACKS_ERROR)
    }
  }

  /**
   * Save Audiotracks into temporary DataAccessor.
   */
  private fun saveAudiotracks(audiotracks: Audiotracks?) {
    // Written to the temporary accessor, not the current one.
    temporarySyncResourcesDataAccessor?.putAudiotracks(audiotracks)
  }
}
