/*
 * Each display request is split by capping: free campaigns continue down the chain, and capped
 * ones are queued in the spin-out. The first queued item starts a periodic check on the main
 * looper that runs the queue until it reports empty. A campaign the queue releases goes straight
 * to the listener, not down the chain.
 */
package tv.sync.syncdisplay.display

import android.content.Context
import android.os.Handler
import android.os.Looper
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.capping.AbstractCappingHandler
import tv.sync.syncdisplay.service.sync.campaigns.Campaign

/**
 * Head of the display chain. A capped campaign waits in the spin-out queue, which is checked
 * again every cappingQueueInterval seconds; the first one no longer capped goes to the listener.
 */
internal class DisplayHandlerSpinOut(
    context: Context,
    private var accessor: DataAccessor?,
    private var capping: AbstractCappingHandler?,
    private var listener: DisplaySpinOutListener?
) : AbstractDisplayHandler(), SpinOutListener {

    private var spinOut: DisplaySpinOut? = DisplaySpinOutImpl(context, accessor, capping, this)
    private val handler = Handler(Looper.getMainLooper())
    private val check = object : Runnable {
        override fun run() {
            spinOut?.run()
            // The check reposts itself only while checking is set, so onNoMoreSpinOutElement ends
            // the loop.
            if (checking) handler.postDelayed(this, intervalMs())
        }
    }
    private var checking = false

    /**
     * Example: a cappingQueueInterval of 45 gives 45000 ms; without settings the interval is 30 s.
     */
    private fun intervalMs(): Long = (accessor?.settings?.cappingQueueInterval() ?: 30) * 1000L

    override fun display(campaigns: List<Campaign>?, trigger: String?, metadatas: Map<String, Any?>?) {
        // A null list counts as empty, and without a capping handler nothing is capped.
        val (capped, free) = (campaigns ?: emptyList()).partition { capping?.isCapped(it) ?: false }
        capped.forEach { spinOut?.add(DisplayData(it.campaignId, trigger, metadatas)) }
        // When every campaign is capped, nothing goes down the chain.
        if (free.isNotEmpty()) {
            super.display(free, trigger, metadatas)
        }
    }

    override fun onCampaignAddToSpinOut(spinOutCount: Int?) {
        // Only the first addition while idle posts the check; later additions only join the queue.
        synchronized(this) {
            if (checking) return
            checking = true
        }
        handler.postDelayed(check, intervalMs())
    }

    override fun onNextCampaignToDisplay(data: DisplayData?) {
        listener?.onCampaignToDisplay(data)
    }

    override fun onNoMoreSpinOutElement() {
        // When this is called from inside a check run, clearing the flag keeps that run from
        // posting again.
        synchronized(this) { checking = false }
        handler.removeCallbacks(check)
    }

    /**
     * The check is stopped before the queue and capping it uses are released.
     */
    override fun destroy() {
        handler.removeCallbacks(check)
        spinOut?.destroy()
        spinOut = null
        capping?.destroy()
        capping = null
        listener = null
        accessor = null
        super.destroy()
    }
}
