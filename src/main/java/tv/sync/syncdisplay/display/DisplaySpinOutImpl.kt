/*
 * Keeps a queue of campaigns waiting to be displayed, each stamped with the time it was queued.
 * add appends a campaign unless its id is already queued, clean drops entries older than the
 * configured expiration, and run removes the first uncapped campaign and hands it to the listener.
 * add and run both call clean, so expired entries are purged on each call. After destroy, later
 * calls change no state and notify no listener.
 */
package tv.sync.syncdisplay.display

import android.content.Context
import java.lang.ref.WeakReference
import java.util.Collections
import tv.sync.syncdisplay.Utils
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.capping.CappingHandler
import tv.sync.syncdisplay.logs.LogsType
import tv.sync.syncdisplay.logs.SyncLog
import tv.sync.syncdisplay.service.sync.campaigns.CampaignHelper

internal class DisplaySpinOutImpl(context: Context, accessor: DataAccessor?, capping: CappingHandler?, listener: SpinOutListener?) : DisplaySpinOut {

    private var datas: MutableList<SpinOutData>? = Collections.synchronizedList(ArrayList())
    private val context: WeakReference<Context> = WeakReference(context)
    private var listener: SpinOutListener? = listener
    private var accessor: DataAccessor? = accessor
    private var capping: CappingHandler? = capping

    private fun isValide(data: SpinOutData): Boolean {
        val waitingTimeMs = (System.currentTimeMillis() - data.time)
        // The setting is in seconds with a default of 300, so the limit becomes 300000 ms.
        val expiration = (accessor?.settings?.cappingQueueExpiration() ?: 300) * 1000
        // The comparison is strict: with a 300 s limit, an entry queued 299 s ago stays and one
        // queued 300 s ago is removed.
        return waitingTimeMs < expiration
    }

    private fun getSpinOutState(): String {
        var state = ""
        datas?.forEach {
            state += "- Campaign id ${it.data?.campaignId}, Timestamp ${Utils.formatDate(it.time)}\n"
        }
        return state
    }

    private fun logSpinOutState(details: String? = null) {
        val state = getSpinOutState()
        SyncLog.log(LogsType.WAITINGPRINTS, 3, "New waiting prints state", details.orEmpty() + "\n" + state)
    }

    private fun exist(id: Int): Boolean {
        // -1 is the value add passes for a missing id, so it never matches.
        if (id == -1) return false
        datas?.forEach { if (it.data?.campaignId == id) return true }
        return false
    }

    @Synchronized
    override fun add(data: DisplayData?) {
        // Duplicates and null ids are skipped, but clean still runs.
        if (data?.campaignId != null && !exist(data.campaignId ?: -1)) {
            datas?.add(SpinOutData(data, System.currentTimeMillis()))
            logSpinOutState("new campaignId ${data.campaignId} added to waiting prints")
            // Reports the queue size after the insert.
            listener?.onCampaignAddToSpinOut(datas?.size)
        }
        clean()
    }

    @Synchronized
    override fun clean() {
        var cleaned = 0
        datas?.iterator()?.let { iterator ->
            while (iterator.hasNext()) {
                if (!isValide(iterator.next())) {
                    iterator.remove(); cleaned++
                }
            }
        }
        // This fires on every clean while the queue is empty, even when nothing was removed.
        if (datas?.isEmpty() == true) {
            logSpinOutState("No more campaigns in waiting tracks")
            listener?.onNoMoreSpinOutElement()
        } else if(cleaned > 0) logSpinOutState("old campaigns removed from waiting prints")
    }

    @Synchronized
    override fun run() {
        clean()
        var result: SpinOutData? = null
        datas?.indices?.let { indices ->
            // Take the first waiting campaign that is no longer capped
            for (index in indices) {
                val data = datas?.get(index)
                val campaign = CampaignHelper.getCampaign(data?.data?.campaignId, accessor?.campaigns?.campaigns)
                // A null capping handler yields null rather than false, so no campaign is picked.
                if (capping?.isCapped(campaign) == false) {
                    // Breaking right after removeAt avoids reading indices that have shifted.
                    result = datas?.removeAt(index)
                    break
                }
            }
        }
        result?.let { data ->
            logSpinOutState("Campaign ${data.data?.campaignId} to display from waiting prints")
            listener?.onNextCampaignToDisplay(data.data)
        }
    }

    @Synchronized
    override fun destroy() {
        datas?.clear()
        datas = null
        capping = null
        listener = null
        accessor = null
    }

}
