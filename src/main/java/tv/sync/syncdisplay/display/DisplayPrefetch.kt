/*
 * Ensures a campaign's package is on disk before handing the campaign to the parent display.
 * Active campaigns are passed straight on; otherwise the trigger, metadata and list are stored and
 * the package for the first campaign is requested. onServiceResponse saves and unzips the package
 * and displays that campaign, or on failure retries with the rest of the list, one campaign at a
 * time. The stored fields link each request to its response, so only one fetch chain should run at
 * a time.
 */
package tv.sync.syncdisplay.display

import android.content.Context
import android.util.Log
import java.io.File
import java.lang.ref.WeakReference
import tv.sync.syncdisplay.Utils
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.logs.LogsType
import tv.sync.syncdisplay.logs.SyncLog
import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceCommandFactory
import tv.sync.syncdisplay.service.ServiceResponse
import tv.sync.syncdisplay.service.sync.campaigns.Campaign
import tv.sync.syncdisplay.service.sync.campaigns.CampaignHelper
import tv.sync.syncdisplay.service.sync.definitions.DefinitionsHelper
import tv.sync.syncdisplay.service.sync.definitions.PackageResponseCallback

class DisplayPrefetch(context: Context, private val accessor: DataAccessor?, private val serviceCommandFactory: ServiceCommandFactory?) :
    AbstractDisplayHandler(),
    ServiceCallback<PackageResponseCallback> {

    private val contextWeakReference = WeakReference(context)
    private var trigger: String? = null
    private var metadatas: Map<String, Any?>? = null
    private var campaigns: List<Campaign>? = null


    override fun display(campaigns: List<Campaign>?, trigger: String?, metadatas: Map<String, Any?>?) {

        // An empty remainder ends the retry chain started by onServiceResponse.
        if (campaigns.isNullOrEmpty())
            return

        // If any campaign is already active, every active one is displayed together and no fetch
        // is made.
        val activeCampaigns = getActiveCampaigns(campaigns) ?: emptyList()
        if (activeCampaigns.isNotEmpty()) {
            super.display(activeCampaigns, trigger, metadatas)
            return
        }

        this.trigger = trigger
        this.metadatas = metadatas
        this.campaigns = campaigns

        val campaign = campaigns[0]

        this.fetchCampaignAndDisplay(campaign)
    }


    private fun getActiveCampaigns(campaigns: List<Campaign>?): List<Campaign>? {
        val context = contextWeakReference.get()
        val fileSync = File(context?.getExternalFilesDir(null), ".sync")
        return campaigns?.filter {
            CampaignHelper.isActive(it, fileSync)
        }
    }

    /**
     * Without a definition, no request is made, no response follows, and the chain stops here; a
     * failure creating the command is only logged.
     */
    private fun fetchCampaignAndDisplay(campaign: Campaign) {
        val context = this.contextWeakReference.get()
        val definition = DefinitionsHelper.getDefinition(context, this.accessor?.getDefinitions(campaign.campaignId))

        if (definition != null) {
            try{
                serviceCommandFactory?.createPackagesServiceCommand(
                    campaign.campaignId,
                    definition.definitionUrl,
                    this
                )?.executeCommand()
            }catch (e: IllegalStateException) {
                SyncLog.log(LogsType.GENERAL, Log.ERROR, e.message ?: "", null)
            }
        }
    }

    override fun onServiceResponse(result: ServiceResponse<PackageResponseCallback>?) {
        if (result?.success == true) {
            val campaignId = result.data?.campaignId
            val campaign = this.savePackageAndReturnCampaign(campaignId, result.data?.rawData)

            if (campaign != null)
                super.display(listOf(campaign), this.trigger, this.metadatas)
        } else {
            // On failure the next campaign is tried, e.g. [A, B, C] becomes [B, C] and B is
            // fetched.
            this.display(this.campaigns?.drop(1), this.trigger, this.metadatas)
        }
    }

    /**
     * Stores the bytes through the accessor, then expects .sync/campaigns/<id>/content.zip, unzips
     * it into the sibling "pkg" folder and deletes the zip only on success. It returns the
     * campaign found in the accessor's list, or null when extraction fails, and in that case
     * nothing is displayed or retried.
     */
    private fun savePackageAndReturnCampaign(campaignId: Int?, data: ByteArray ?): Campaign? {
        this.accessor?.putPackage(campaignId, data)
        val context1 = this.contextWeakReference.get()
        val pathToFile = File(File(File(context1?.getExternalFilesDir(null), ".sync"), "campaigns/$campaignId"), "content.zip")
        val extracted = Utils.unzipFile(pathToFile, File(pathToFile.parentFile, "pkg"))
        if (!extracted)
            return null
        Utils.deleteFile(pathToFile)
        val campaigns = this.accessor?.campaigns?.campaigns
        return CampaignHelper.getCampaign(campaignId, campaigns)
    }
}
