/*
 * Chooses the campaigns whose content package must be downloaded, sends one service command per
 * campaign as a single group, then stores and unpacks each package as its response arrives.
 * executeUpdateCommand fills definitionPackageToUpdate by comparing each campaign's definition in
 * the current and temporary accessors, with campaigns taken from the temporary accessor first.
 * Each response, whether it succeeded or failed, removes its campaign id from that shared map.
 * Once the map is empty, tryNextUpdate passes control on. It is also called at once when nothing
 * needs downloading or when no command could be built.
 */
package tv.sync.syncdisplay.update.updater.display

import android.content.Context
import android.util.Log
import android.util.SparseArray
import java.io.File
import java.lang.ref.WeakReference
import tv.sync.syncdisplay.Utils
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.capping.CappingCache
import tv.sync.syncdisplay.logs.LogsType
import tv.sync.syncdisplay.logs.SyncLog
import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceCommandFactory
import tv.sync.syncdisplay.service.ServiceCommandGroup
import tv.sync.syncdisplay.service.ServiceResponse
import tv.sync.syncdisplay.service.sync.campaigns.Campaign
import tv.sync.syncdisplay.service.sync.campaigns.Campaigns
import tv.sync.syncdisplay.service.sync.definitions.Definition
import tv.sync.syncdisplay.service.sync.definitions.DefinitionsHelper
import tv.sync.syncdisplay.service.sync.definitions.PackageResponseCallback
import tv.sync.syncdisplay.update.updater.AbstractUpdateHandler

class PackagesUpdateHandler(
    context: Context,
    serviceCommandFactory: ServiceCommandFactory,
    private val cappingCache: CappingCache,
    currentSyncResourcesDataAccessor: DataAccessor,
    temporarySyncResourcesDataAccessor: DataAccessor
) : AbstractUpdateHandler(
    serviceCommandFactory, currentSyncResourcesDataAccessor, temporarySyncResourcesDataAccessor), ServiceCallback<PackageResponseCallback> {

    /**
     * Held weakly. Once it is cleared, definitions are resolved with a null context, package files
     * count as present, and the archive path is built from a null cache directory.
     */
    private val context = WeakReference(context)
    /**
     * Maps each campaign id to the definition being downloaded. It is replaced on every
     * executeUpdateCommand and shrunk by onServiceResponse, so an empty map marks the end of the
     * batch.
     */
    private var definitionPackageToUpdate: SparseArray<Definition> = SparseArray()

    override fun needUpdate(): Boolean {
        // If the temporary accessor or its settings are missing, packages are never fetched.
        return temporarySyncResourcesDataAccessor?.settings?.sdkAutoDownloadPackages() ?: false
    }

    override fun executeUpdateCommand() {
        definitionPackageToUpdate = getCampaignsPackageToUpdate()

        if (hasDefinitionPackageToUpdate(definitionPackageToUpdate)) {
            createAndSendPackagesUpdateCommand(definitionPackageToUpdate)
        } else {
            tryNextUpdate()
        }
    }

    private fun getCampaignsPackageToUpdate(): SparseArray<Definition> {
        val campaigns = campaigns
        // With no campaigns anywhere, the loop is skipped and an empty map is returned, so
        // tryNextUpdate follows straight away.
        val campaignsList: List<Campaign> = campaigns?.campaigns ?: listOf()
        val campaignPackagesToUpdate = SparseArray<Definition>()

        for (campaign in campaignsList) {
            val currentDefinition = getDefinition(campaign.campaignId, currentSyncResourcesDataAccessor)
            val temporaryDefinition = getDefinition(campaign.campaignId, temporarySyncResourcesDataAccessor)

            // Add to map packages which need an update
            if (isCampaignPackageNeedUpdate(campaign.campaignId, currentDefinition, temporaryDefinition)) {
                // The temporary definition is preferred. The current one is used only when there
                // is no temporary definition, which happens when the update was triggered by a
                // missing local package.
                campaignPackagesToUpdate.put(campaign.campaignId, temporaryDefinition ?: currentDefinition)
            }
        }

        return campaignPackagesToUpdate
    }

    /**
     * Returns the temporary accessor's campaigns when present, otherwise the current ones, which
     * may also be null.
     */
    private val campaigns: Campaigns?
        get() {
            var campaigns = temporarySyncResourcesDataAccessor?.campaigns
            if (campaigns != null) return campaigns
            campaigns = currentSyncResourcesDataAccessor?.campaigns

            return campaigns
    }

    private fun getDefinition(campaignId: Int, accessor: DataAccessor?): Definition? {
        return DefinitionsHelper.getDefinition(context.get(), accessor?.getDefinitions(campaignId))
    }

    /**
     * An update is needed when a temporary definition exists and either no current one exists or
     * its URL differs, or when a current definition exists but popup.html is missing. For example,
     * if both URLs are equal and popup.html exists, the result is false; if popup.html is deleted,
     * it becomes true.
     */
    private fun isCampaignPackageNeedUpdate(campaignId: Int, currentDefinition: Definition?, temporaryDefinition: Definition?): Boolean {
        val needUpdate = temporaryDefinition != null && (currentDefinition == null ||
                isCurrentDefinitionDifferentOfTemporaryDefinition(currentDefinition, temporaryDefinition))
        return needUpdate || currentDefinition != null && !isPackageExistOnLocalFile(campaignId)
    }

    private fun isCurrentDefinitionDifferentOfTemporaryDefinition(currentDefinition: Definition, temporaryDefinition: Definition) : Boolean{
        return currentDefinition.definitionUrl != temporaryDefinition.definitionUrl
    }

    private fun isPackageExistOnLocalFile(campaignId: Int): Boolean {
        // Without a context the package is reported as present, so a missing file cannot force a
        // download.
        val context = context.get() ?: return true
        val packageDirectory = Utils.getPackageCampaignFile(context, campaignId)
        val popupFile = File(packageDirectory, "popup.html")
        return popupFile.exists()
    }

    private fun hasDefinitionPackageToUpdate(campaignsPackageToUpdate: SparseArray<Definition>?): Boolean {
        // A null or empty map counts as nothing to update.
        return if (campaignsPackageToUpdate?.size() ?: 0 > 0) {
            true
        } else {
            false
        }
    }

    private fun createAndSendPackagesUpdateCommand(packagesToUpdate: SparseArray<Definition>) {
        val size = packagesToUpdate.size()
        val serviceCommandsGroup = ServiceCommandGroup()
        val failedCampaignIds = mutableListOf<Int>()
        for (i in 0 until size) {
            try {
                val campaignId = packagesToUpdate.keyAt(i)
                val definitionData = packagesToUpdate.valueAt(i)

                with(serviceCommandsGroup) {
                    addServiceCommand(serviceCommandFactory?.createPackagesServiceCommand(
                        campaignId,
                        definitionData.definitionUrl.replace("http://", "https://") + "?bust=" + System.currentTimeMillis(),
                        this@PackagesUpdateHandler))
                }
            } catch (e: IllegalStateException) {
                SyncLog.log(LogsType.GENERAL, Log.ERROR, e.message ?: "", null)
                // A campaign whose command could not be built is dropped from the map, so no
                // response is awaited for it.
                failedCampaignIds.add(packagesToUpdate.keyAt(i))
            }
        }
        // Removal happens after the loop so the indexes used by keyAt and valueAt do not shift
        // while iterating.
        failedCampaignIds.forEach { packagesToUpdate.remove(it) }
        if (packagesToUpdate.size() == 0) {
            tryNextUpdate()
        } else {
            notifyServiceCommandObserver(serviceCommandsGroup)
        }
    }

    /**
     * Synchronized so that overlapping responses update the shared map and run the emptiness check
     * one at a time.
     */
    @Synchronized
    override fun onServiceResponse(result: ServiceResponse<PackageResponseCallback>?) {
        // A response without data removes no id. The batch then finishes only once the other ids
        // are removed.
        if (result?.data?.campaignId != null) {
            definitionPackageToUpdate.remove(result.data!!.campaignId)
        }

        if (result?.success == true) {
            saveCampaignPackage(result.data)
        }

        if (allPackagesUpdateFinished()) {
            tryNextUpdate()
        }
    }

    private fun saveCampaignPackage(campaignPackage: PackageResponseCallback?) {
        temporarySyncResourcesDataAccessor?.putPackage(campaignPackage?.campaignId, campaignPackage?.rawData)

        // The archive is expected at cache/.sync/campaigns/<id>/content.zip and unpacked into a
        // pkg folder beside it. The capping entry is cleared and the zip deleted only when
        // unzipping succeeds, so after a failure the zip stays in place.
        if (campaignPackage != null && campaignPackage.rawData != null) {
            val archive = getArchiveFile(campaignPackage.campaignId)
            if (unzipArchive(archive)) {
                cappingCache.delete(campaignPackage.campaignId)
                removeArchive(archive)
            }
        }
    }

    private fun getArchiveFile(campaignId: Int): File {
        val cacheDir = context.get()?.cacheDir
        val directory = File(File(cacheDir, ".sync"), "campaigns/$campaignId")

        return File(directory, "content.zip")
    }

    private fun unzipArchive(archive: File): Boolean {
        val result = Utils.unzipFile(archive, File(archive.parentFile, "pkg"))
        return result
    }

    private fun removeArchive(archive: File) {
        Utils.deleteFile(archive)
    }

    private fun allPackagesUpdateFinished(): Boolean {
        return definitionPackageToUpdate.size() == 0
    }
}
