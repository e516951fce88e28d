/*
 * Schedules a background sync request through WorkManager, follows its state and reports it to
 * subscribed observers, and also listens for an in-app broadcast that tells the data accessor
 * which caches to drop. update cancels any pending request, enqueues a new one, stores its id in
 * shared preferences and observes its WorkInfo LiveData. onChanged turns the reported states into
 * statuses and, on terminal ones, clears the stored id and the observer. The latest status is kept
 * so that late subscribers get it at once. destroy cancels the work, drops observers and the
 * accessor, and unregisters the receiver.
 */
package tv.sync.syncdisplay.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import androidx.work.WorkManager

import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.CancellationException

import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.logs.LogsType
import tv.sync.syncdisplay.logs.SyncLog
import tv.sync.syncdisplay.update.worker.WorkRequestFactory

/**
 * Acts at once as the broadcast receiver, the update handler and the observer of its own WorkInfo
 * LiveData, so the same instance is registered, observed and removed in each role.
 */
internal class UpdateManager(
    context: Context,
    private val appId: String,
    private val apiUrl: String,
    private val acr: Boolean,
    private var accessor: DataAccessor?
) : BroadcastReceiver(), UpdateHandler, Observer<WorkInfo> {

    companion object {
        /**
         * Preference key holding the id of the last enqueued request; a missing or empty value
         * means none is pending.
         */
        const val REQUEST_ID: String = "REQUEST_ID"
        /**
         * Intent keys read by onReceive: STATE_KEY must equal STATE_END, and EXTRA_DATAS holds a
         * bundle whose DATAS_TO_RESET list names the caches to invalidate.
         */
        const val STATE_KEY: String = "STATE_KEY"
        const val STATE_END: String = "STATE_END"
        const val EXTRA_DATAS: String = "EXTRA_DATAS"
        const val DATAS_TO_RESET: String = "DATAS_TO_RESET"
    }

    private var syncPreference: SharedPreferences? = context.getSharedPreferences(
        "SYNC_PREF", Context.MODE_PRIVATE
    )
    /**
     * Only the application context is kept, weakly, so the manager holds no activity; registering
     * and unregistering the receiver both go through it.
     */
    private val context: WeakReference<Context> = WeakReference(context.applicationContext)
    private var updateObservers: MutableList<UpdateObserver>? = mutableListOf()
    private var workStatus: LiveData<WorkInfo>? = null
    /**
     * Last status seen from the work, replayed to each new subscriber; states that are not
     * reported leave it unchanged.
     */
    private var currentStatus: UpdateStatus? = null

    init {
        this.context.get()?.applicationContext?.let {
            // Not exported, so the SYNC_UPDATE action is received only from this app.
            ContextCompat.registerReceiver(it, this, IntentFilter("SYNC_UPDATE"), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    @Suppress("CheckResult")
    private fun cancelUpdate() {
        // The empty default means no id was stored, so nothing is cancelled and only the local
        // reset runs.
        syncPreference?.getString(REQUEST_ID, "")?.let { uuid ->
            if (uuid.isNotEmpty()) {
                WorkManager.getInstance().cancelWorkById(UUID.fromString(uuid))
            }
        }
        resetRequest()
    }

    private fun effectiveResetRequest() {
        // observeForever has no lifecycle, so this removal is what stops onChanged calls for the
        // old request.
        workStatus?.removeObserver(this)
        workStatus = null
        syncPreference?.edit()?.remove(REQUEST_ID)?.apply()
    }

    private fun resetRequest() {
        // LiveData requires removeObserver on the main thread, so calls from other threads post
        // the reset instead; it then runs later, not before resetRequest returns.
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            Handler(Looper.getMainLooper()).post {
                effectiveResetRequest()
            }
        } else {
            effectiveResetRequest()
        }
    }

    override fun onChanged(workInfo: WorkInfo?) {
        // Only SUCCEEDED, RUNNING and FAILED are reported; ENQUEUED, BLOCKED, CANCELLED and a null
        // info fall through silently. The two terminal states clear the stored id and observer
        // before observers are told, so an update started from onUpdate finds no pending request.
        when (workInfo?.state) {
            WorkInfo.State.SUCCEEDED -> {
                currentStatus = UpdateStatus.SUCCESS
                resetRequest()
                notifyUpdateStatus(UpdateStatus.SUCCESS)
            }
            WorkInfo.State.RUNNING -> {
                currentStatus = UpdateStatus.RUNNING
                notifyUpdateStatus(UpdateStatus.RUNNING)
            }
            WorkInfo.State.FAILED -> {
                currentStatus = UpdateStatus.FAILED
                resetRequest()
                notifyUpdateStatus(UpdateStatus.FAILED)
            }
            else -> {
            }
        }
    }

    override fun destroy() {
        // cancelUpdate still needs syncPreference to read the stored id, so the preference is
        // released last.
        cancelUpdate()
        accessor = null
        updateObservers?.clear()
        updateObservers = null
        context.get()?.applicationContext?.unregisterReceiver(this)
        syncPreference = null
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null
            && intent.hasExtra(STATE_KEY)
            && intent.getStringExtra(STATE_KEY) == STATE_END
            && intent.extras != null
        ) {
            // Example: a bundle under EXTRA_DATAS whose DATAS_TO_RESET is [SETTINGS, AUDIOTRACKS]
            // invalidates settings and audiotracks; any other name is ignored, and a missing
            // bundle or list does nothing.
            val datas = (intent.extras ?: Bundle())
                .getBundle(EXTRA_DATAS)
                ?.getStringArrayList(DATAS_TO_RESET)
            datas?.forEach {
                when (it) {
                    "SETTINGS" -> {
                        accessor?.invalidateSettings()
                    }
                    "CAMPAIGNS" -> {
                        accessor?.invalidateCampaigns()
                    }
                    "AUDIOTRACKS" -> {
                        accessor?.invalidateAudiotracks()
                    }
                }
            }
        }
    }

    @Suppress("CheckResult")
    override fun update(delay: Long?) {
        // A null delay schedules nothing and leaves any existing request as it is.
        if (delay == null) {
            return
        }
        try {
            val uuid = syncPreference?.getString(REQUEST_ID, "")
            // A live observer means this instance enqueued the current request: a running one is
            // left to finish with no new request made, while any other state is cancelled and
            // replaced.
            if (workStatus != null) {
                when (workStatus?.value?.state) {
                    WorkInfo.State.ENQUEUED -> {
                        cancelUpdate()
                    }
                    WorkInfo.State.RUNNING -> {
                        //ne fais rien pour le moment
                        return
                    }
                    else -> {
                        cancelUpdate()
                    }
                }
            } else if (uuid != null && uuid.isNotEmpty()) {
                // Without an observer here, an id still stored in preferences is cancelled by id
                // alone.
                try {
                    WorkManager.getInstance().cancelWorkById(UUID.fromString(uuid))
                } catch (e: CancellationException) {
                    SyncLog.log(LogsType.GENERAL, Log.ERROR, e.message.orEmpty(), null)
                }
            }
            // The delay is multiplied by 1000 before it reaches the factory, so a delay of 30 is
            // passed as 30000.
            val requestId = WorkRequestFactory.createRequest(appId, apiUrl, acr, delay * 1000)
                .also {
                    //pour stocker l'id de la dernière requête lancée
                    syncPreference?.edit()?.putString(REQUEST_ID, it.id.toString())?.apply()
                    val workManager = WorkManager.getInstance()
                    workManager.enqueue(it)
                }.id.toString()
            workStatus = WorkManager.getInstance().getWorkInfoByIdLiveData(UUID.fromString(requestId))
            // observeForever delivers the latest state once one is available and keeps this
            // manager attached until a terminal state or cancelUpdate removes it.
            workStatus?.observeForever(this)

        } catch (e: Exception) {
            // Exceptions are logged and not rethrown to the caller.
            SyncLog.log(LogsType.GENERAL, Log.ERROR, e.message.orEmpty(), null)
        }
    }

    override fun stopUpdate() {
        cancelUpdate()
    }

    override fun subscribe(updateObserver: UpdateObserver?) {
        // Duplicates are ignored, and after destroy the list is null, so the check fails and
        // nothing is added; a new subscriber gets currentStatus at once if one exists.
        if (updateObserver != null && updateObservers?.contains(updateObserver) == false) {
            updateObservers?.add(updateObserver)
            currentStatus?.let { updateObserver.onUpdate(it) }
        }
    }

    override fun unsubscribe(updateObserver: UpdateObserver?) {
        if (updateObserver != null && updateObservers?.contains(updateObserver) == true) {
            updateObservers?.remove(updateObserver)
        }
    }

    override fun notifyUpdateStatus(updateStatus: UpdateStatus?) {
        // Subscribers are told in subscription order; currentStatus is set by onChanged, not here.
        updateObservers?.forEach {
            it.onUpdate(updateStatus)
        }
    }

}
