/*
 * Fetches the campaigns list when it is missing or its version has changed, and stores it in the
 * temporary accessor. Progress is reported through notifyUpdateStatus at each stage. Only a
 * successful response calls tryNextUpdate, so an error stops the chain at this step.
 */
package tv.sync.syncdisplay.update.updater.display

import android.util.Log
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.logs.LogsType
import tv.sync.syncdisplay.logs.SyncLog
import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceCommandFactory
import tv.sync.syncdisplay.service.ServiceResponse
import tv.sync.syncdisplay.service.sync.campaigns.Campaigns
import tv.sync.syncdisplay.update.UpdateStatus
import tv.sync.syncdisplay.update.updater.AbstractUpdateHandler

class CampaignsUpdateHandler(
    serviceCommandFactory: ServiceCommandFactory,
    currentSyncResourcesDataAccessor: DataAccessor,
    temporarySyncResourcesDataAccessor: DataAccessor,
) : AbstractUpdateHandler(
    serviceCommandFactory,
    currentSyncResourcesDataAccessor,
    temporarySyncResourcesDataAccessor
), ServiceCallback<Campaigns> {

    /**
     * Example: a current settings campaign version of 3 against a temporary 4 means an update.
     * Null settings on only one side also compare unequal.
     */
    override fun needUpdate() = isCampaignsDatasNonExist() || isCampaignsVersionDifferentFromNewSettings()

    private fun isCampaignsDatasNonExist() = currentSyncResourcesDataAccessor?.campaigns == null

    private fun isCampaignsVersionDifferentFromNewSettings(): Boolean =
        currentSyncResourcesDataAccessor?.settings?.versionCampaigns() != temporarySyncResourcesDataAccessor?.settings?.versionCampaigns()

    override fun executeUpdateCommand() {
        try {
            // RUNNING is reported before the command is handed to the observer.
            notifyUpdateStatus(UpdateStatus.CAMPAIGNS_RUNNING)
            notifyServiceCommandObserver(
                serviceCommandFactory?.createCampaignsServiceCommand(
                    this
                )
            )
        } catch (e: IllegalStateException) {
            // Building the command failed, so ERROR is reported and tryNextUpdate is not called.
            SyncLog.log(LogsType.GENERAL, Log.ERROR, e.message ?: "", null)
            notifyUpdateStatus(UpdateStatus.CAMPAIGNS_ERROR)
        }
    }

    override fun onServiceResponse(result: ServiceResponse<Campaigns>?) {
        // A null result counts as a failure.
        if (result?.success == true) {
            notifyUpdateStatus(UpdateStatus.CAMPAIGNS_SUCCESS)
            // Saving comes before tryNextUpdate, so the campaigns are already in the temporary
            // accessor when the next step starts.
            saveCampaigns(result.data)
            tryNextUpdate()
        } else {
            notifyUpdateStatus(UpdateStatus.CAMPAIGNS_ERROR)
        }
    }

    private fun saveCampaigns(campaigns: Campaigns?) {
        temporarySyncResourcesDataAccessor?.putCampaigns(campaigns)
    }
}
