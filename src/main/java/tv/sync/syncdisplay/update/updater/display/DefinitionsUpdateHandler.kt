/*
 * Downloads campaign definitions when the local definitions file is missing or the campaign's
 * packageVersion changed, and saves them in the temporary accessor. executeUpdateCommand picks the
 * campaigns and sends one grouped command. The ids of the campaigns sent are recorded in
 * campaignsDefinitionsUpdating, and onServiceResponse removes them one at a time. When that set is
 * empty, tryNextUpdate continues the chain.
 */
package tv.sync.syncdisplay.update.updater.display

import android.content.Context
import android.util.Log
import android.util.SparseIntArray

import java.lang.ref.WeakReference

import tv.sync.syncdisplay.Utils
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.logs.LogsType
import tv.sync.syncdisplay.logs.SyncLog
import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceCommandFactory
import tv.sync.syncdisplay.service.ServiceCommandGroup
import tv.sync.syncdisplay.service.ServiceResponse
import tv.sync.syncdisplay.service.sync.campaigns.Campaign
import tv.sync.syncdisplay.service.sync.campaigns.Campaigns
import tv.sync.syncdisplay.service.sync.definitions.DefinitionsResponseCallback
import tv.sync.syncdisplay.update.updater.AbstractUpdateHandler

class DefinitionsUpdateHandler(
    serviceCommandFactory: ServiceCommandFactory,
    context: Context,
    currentSyncResourcesDataAccessor: DataAccessor,
    temporarySyncResourcesDataAccessor: DataAccessor,
) : AbstractUpdateHandler(
    serviceCommandFactory,
    currentSyncResourcesDataAccessor,
    temporarySyncResourcesDataAccessor,
), ServiceCallback<DefinitionsResponseCallback> {

    /**
     * Held weakly. If the context is gone, the file check falls back to false, so every campaign
     * is treated as missing its file.
     */
    private val context = WeakReference(context)

    /**
     * Pending campaign ids, stored as both key and value. Only the keys are used.
     */
    private var campaignsDefinitionsUpdating = SparseIntArray()

    override fun executeUpdateCommand() {
        val campaignsDefinitionsToUpdate = filterDefinitionsWhichNeedUpdate()
        // The list is null when there are no campaigns in either accessor.
        if (campaignsDefinitionsToUpdate != null && hasCampaignsDefinitionsToUpdate(campaignsDefinitionsToUpdate)) {
            createAndSendDefinitionsUpdateCommand(campaignsDefinitionsToUpdate)
        } else {
            tryNextUpdate()
        }
    }

    private fun filterDefinitionsWhichNeedUpdate(): List<Campaign>? {
        // Example: campaign 7 whose file exists is selected if its current packageVersion is 2 and
        // the new one is 3, and skipped if they match. A campaign whose file exists but which is
        // absent from the current list is skipped.
        return getCampaigns()?.campaigns?.filter { campaign ->
            var needUpdate = !(context.get()?.let { Utils.getDefinitionsFile(it, campaign.campaignId).exists() } ?: false)
            currentSyncResourcesDataAccessor?.campaigns?.campaigns?.find { oldCampaign ->
                oldCampaign.campaignId == campaign.campaignId
            }?.let {
                needUpdate = needUpdate || campaign.packageVersion != it.packageVersion
            }
            needUpdate
        }
    }

    /**
     * Prefers the temporary accessor's campaigns and falls back to the current ones.
     */
    private fun getCampaigns(): Campaigns? {
        return temporarySyncResourcesDataAccessor?.campaigns ?: run {
            return currentSyncResourcesDataAccessor?.campaigns
        }
    }

    private fun hasCampaignsDefinitionsToUpdate(campaignsDefinitions: List<Campaign>?) = campaignsDefinitions != null && campaignsDefinitions.isNotEmpty()

    private fun createAndSendDefinitionsUpdateCommand(campaignsDefinitionsToUpdate: List<Campaign>) {
        val serviceCommandGroup = ServiceCommandGroup()
        campaignsDefinitionsToUpdate.forEach { campaign ->
            try {
                serviceCommandGroup.addServiceCommand(
                    serviceCommandFactory?.createDefinitionsServiceCommand(
                        // Timestamp query parameter bypasses cached responses
                        campaign.campaignId, campaign.campaignUrl + "?bust=" + System.currentTimeMillis(), this
                    )
                )
                // Recorded only after the command was added, so campaigns whose command failed to
                // build are never waited on.
                campaignsDefinitionsUpdating.put(campaign.campaignId, campaign.campaignId)
            } catch (e: IllegalStateException) {
                SyncLog.log(LogsType.GENERAL, Log.ERROR, e.message ?: "", null)
            }
        }
        // If no command was built, nothing is pending and the chain moves on directly.
        if (allDefinitionsUpdateFinished()) tryNextUpdate() else notifyServiceCommandObserver(serviceCommandGroup)
    }

    @Synchronized
    override fun onServiceResponse(result: ServiceResponse<DefinitionsResponseCallback>?) {
        // A response without a campaign id removes nothing, so the set stays non-empty.
        val campaignId = result?.data?.campaignId
        removeCampaignDefinitionsToList(campaignId)
        // Failed responses are dropped from the pending set without saving anything.
        if (result?.success == true) {
            saveDefinitions(result.data)
        }
        if (allDefinitionsUpdateFinished()) tryNextUpdate()
    }

    private fun removeCampaignDefinitionsToList(campaignId: Int?) {
        campaignId?.let {
            // Deleting a key that isn't present does nothing.
            campaignsDefinitionsUpdating.delete(it)
        }
    }

    private fun saveDefinitions(definitionsResponseCallback: DefinitionsResponseCallback?) {
        temporarySyncResourcesDataAccessor?.putDefinitions(
            definitionsResponseCallback?.campaignId, definitionsResponseCallback?.definitions
        )
    }

    private fun allDefinitionsUpdateFinished(): Boolean = campaignsDefinitionsUpdating.size() == 0
}
