/*
 * Runs one content update as a WorkManager job and reports its outcome through a future. startWork
 * builds that future with this worker as resolver. It then starts the update on a background
 * executor, with this worker registered as both service-command observer and update subscriber.
 * Update statuses set one flag per kind of data, and any error status resolves the future with
 * failure. On FINISH the worker promotes the temporary sync file, prunes stale files, broadcasts
 * which kinds changed, and resolves success.
 */
package tv.sync.syncdisplay.update.worker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.io.FileFilter
import tv.sync.syncdisplay.ServiceFactory
import tv.sync.syncdisplay.ThreadManager
import tv.sync.syncdisplay.Utils
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.accessor.DataAccessorFactory
import tv.sync.syncdisplay.logs.LogsType
import tv.sync.syncdisplay.logs.SyncLog
import tv.sync.syncdisplay.service.ServiceCommand
import tv.sync.syncdisplay.service.ServiceCommandFactory
import tv.sync.syncdisplay.service.ServiceCommandObserver
import tv.sync.syncdisplay.service.ServiceCommandsInvoker
import tv.sync.syncdisplay.service.sync.SyncServiceCommandFactory
import tv.sync.syncdisplay.service.sync.audiotracks.AudiotrackHelper
import tv.sync.syncdisplay.service.sync.campaigns.CampaignHelper
import tv.sync.syncdisplay.update.UpdateObserver
import tv.sync.syncdisplay.update.UpdateStatus
import tv.sync.syncdisplay.update.updater.AbstractUpdateHandler
import tv.sync.syncdisplay.update.updater.UpdaterFactory

class UpdateWorker(context: Context, parameters: WorkerParameters) :
    ListenableWorker(context, parameters), UpdateObserver, ServiceCommandObserver,
    CallbackToFutureAdapter.Resolver<ListenableWorker.Result> {

    /**
     * Missing input falls back to an empty id, which still selects accessors and drives the
     * payload file filter.
     */
    private val appId: String = inputData.getString("appid") ?: ""

    private val acr: Boolean = inputData.getBoolean("acr", false)

    private val baseUrl: String = inputData.getString("url") ?: ""

    private var serviceCommandsInvoker: ServiceCommandsInvoker? = ServiceCommandsInvoker()
    /**
     * Property initialisers run in declaration order, so appId is already read when both accessors
     * are created here.
     */
    private var accessor: DataAccessor? = DataAccessorFactory.getDataAccessor(
        this@UpdateWorker.appId,
        "local_data_accessor",
        applicationContext
    )

    private var temporaryAccessor: DataAccessor? = DataAccessorFactory.getDataAccessor(
        this@UpdateWorker.appId,
        "temp_data_accessor",
        applicationContext
    )

    /**
     * These flags are set only by success statuses in onUpdate. They decide which folders
     * cleanResources prunes and which names updateFinished broadcasts.
     */
    private var settingsUpdated: Boolean = false
    private var campaignsUpdated: Boolean = false
    private var audiotracksUpdated: Boolean = false

    /**
     * Stays null until attachCompleter runs. CallbackToFutureAdapter.getFuture calls that method
     * synchronously, before the background task is submitted.
     */
    private var completer: Completer<Result>? = null

    override fun startWork(): ListenableFuture<Result> {
        val returnFuture: ListenableFuture<Result> = CallbackToFutureAdapter
            .getFuture(this)

        // do the async work in here
        ThreadManager.serviceCommand.submit(object : Runnable {
            override fun run() {
                try {
                    val serviceCommandFactory = ServiceCommandFactory()
                    serviceCommandFactory.syncServiceCommandFactory =
                        SyncServiceCommandFactory(
                            ServiceFactory.getOrCreateSyncService(
                                appId,
                                baseUrl
                            )
                        )

                    // Observers are attached before update() so that statuses and commands emitted
                    // during the update reach this worker.
                    val updater: AbstractUpdateHandler? = UpdaterFactory.getUpdater(
                        acr,
                        applicationContext,
                        serviceCommandFactory,
                        accessor,
                        temporaryAccessor
                    )

                    updater?.addServiceCommandObserver(this@UpdateWorker)
                    updater?.subscribe(this@UpdateWorker)
                    updater?.update()
                } catch (e: IllegalArgumentException) {
                    // An IllegalArgumentException from building the factory, updater or update
                    // cancels the future rather than marking it failed.
                    SyncLog.log(LogsType.GENERAL, Log.ERROR, e.message ?: "", null)
                    completer?.setCancelled()
                }
            }
        })

        return returnFuture
    }

    /**
     * Any earlier completer is cancelled before it is replaced. The adapter uses the returned
     * object only as a debug label.
     */
    override fun attachCompleter(completer: Completer<Result>): Any? {
        this.completer?.setCancelled()
        this.completer = completer

        return this
    }

    override fun onUpdate(status: UpdateStatus?) {
        status?.let {
            // A completer ignores every set after the first one. For example, SETTINGS_SUCCESS
            // followed by CAMPAIGNS_ERROR resolves failure. A later FINISH still moves files,
            // cleans and broadcasts, but its success result is dropped.
            when(it) {
                UpdateStatus.SETTINGS_SUCCESS -> this@UpdateWorker.settingsUpdated = true
                UpdateStatus.CAMPAIGNS_SUCCESS -> this@UpdateWorker.campaignsUpdated = true
                UpdateStatus.AUDIOTRACKS_SUCCESS -> this@UpdateWorker.audiotracksUpdated = true
                UpdateStatus.SETTINGS_ERROR,
                UpdateStatus.CAMPAIGNS_ERROR,
                UpdateStatus.AUDIOTRACKS_ERROR -> this@UpdateWorker.completer?.set(Result.failure())
                // Files are promoted and pruned before the broadcast, so receivers see the final
                // state, and success is reported last.
                UpdateStatus.FINISH -> {
                    moveNewResourcesToLocalAndCleanCache()
                    updateFinished()
                    this@UpdateWorker.completer?.set(Result.success())
                }
                else -> {}
            }
        }
    }

    /**
     * Nothing changes if the move fails. Only after a successful move are the temporary accessor's
     * caches invalidated and the old resources cleaned.
     */
    private fun moveNewResourcesToLocalAndCleanCache() {
        // move tmp_sync file to sync file
        if (Utils.moveFileTo(Utils.getTmpSyncFile(applicationContext), Utils.getSyncFile(applicationContext))) {
            // Proceed changes on accessors

            // tmp accessor
            temporaryAccessor?.invalidateAudiotracks()
            temporaryAccessor?.invalidateCampaigns()
            temporaryAccessor?.invalidateSettings()

            // clean local files
            cleanResources()
        }
    }

    private fun cleanResources() {
        try {
            // Clean campaigns and audiotracks datas
            if (campaignsUpdated) {
                cleanCampaigns()
            }

            if (audiotracksUpdated) {
                cleanAudiotracks()
            }

            // Clean payload
            Utils.getSyncFile(applicationContext)?.let { syncFile ->
                if (syncFile.exists()) {
                    // Only plain files are removed, and directories are left in place. With appId
                    // "abc", "abc-config-v2.json" is kept while "abc-old.json" and "x-v2.json" are
                    // deleted.
                    syncFile.listFiles(object : FileFilter {
                        override fun accept(file: File): Boolean {
                            return file.isFile
                                    && !(file.name.endsWith("v2.json") && file.name.startsWith(appId + "-"))
                        }
                    })?.map {
                        it.delete()
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, including NumberFormatException from a non-numeric folder name, stops
            // the remaining cleanup. It is only logged, so FINISH still reports success.
            SyncLog.log(LogsType.GENERAL, Log.ERROR, "Something went wrong on cleaning resources: ${e.message}", null)
        }
    }

    /**
     * The local campaign data is invalidated first. Then every child whose name parses to an id
     * not found in accessor.campaigns is deleted with its contents.
     */
    private fun cleanCampaigns() {
        Utils.getCampaignsFile(applicationContext)?.let { campaignsFile ->
            if (campaignsFile.exists()) {
                // first invalidate the campaigns data
                accessor?.invalidateCampaigns()

                // find campaigns to delete
                campaignsFile.listFiles(object : FileFilter {
                    override fun accept(file: File): Boolean {
                        return CampaignHelper.getCampaign(file.name.toInt(), accessor?.campaigns?.campaigns) == null
                    }

                })?.map {
                    it.deleteRecursively()
                }
            }
        }
    }

    /**
     * Same pruning as cleanCampaigns, applied to audiotrack folders matched against
     * accessor.audiotracks.
     */
    private fun cleanAudiotracks() {
        Utils.getAudiotracksFile(applicationContext)?.let { audiotracksFile ->
            if (audiotracksFile.exists()) {
                // first invalidate the audiotracks data
                accessor?.invalidateAudiotracks()

                // find audiotracks to delete
                audiotracksFile.listFiles(object : FileFilter {
                    override fun accept(file: File): Boolean {
                        return AudiotrackHelper.getAudiotrack(file.name.toInt(), accessor?.audiotracks?.audiotracks) == null
                    }

                })?.map {
                    it.deleteRecursively()
                }
            }
        }
    }

    /**
     * Sends a "SYNC_UPDATE" broadcast with STATE_END and the kinds that changed. For example,
     * settings and audiotracks updated gives ["SETTINGS", "AUDIOTRACKS"], and the list is empty
     * when no flag is set.
     */
    private fun updateFinished() {
        val intent = Intent("SYNC_UPDATE")
        intent.putExtra("STATE_KEY", "STATE_END")
        val bundle = Bundle()
        val itemsUpdated = arrayListOf<String>()

        if (settingsUpdated)
            itemsUpdated.add("SETTINGS")

        if (campaignsUpdated)
            itemsUpdated.add("CAMPAIGNS")

        if (audiotracksUpdated)
            itemsUpdated.add("AUDIOTRACKS")

        bundle.putStringArrayList("DATAS_TO_RESET", itemsUpdated)
        intent.putExtra("EXTRA_DATAS", bundle)
        applicationContext.sendBroadcast(intent)
    }

    /**
     * Commands raised by the updater are handed straight to the invoker, on whatever thread the
     * updater calls from.
     */
    override fun onReceiveServiceCommand(command: ServiceCommand?) {
        serviceCommandsInvoker?.execute(command)
    }
}
