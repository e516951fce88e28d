/*
 * Keeps at most one pending timeout on the main looper: start arms it for TIMEOUT_MS and stop
 * cancels it.
 */
package tv.sync.syncdisplay.display

import android.os.Handler
import android.os.Looper

/**
 * Tells its listener when a page has not published its status in time.
 */
class DisplayTimeOut {
    interface DisplayTimeOutListener {
        fun onDisplayTimeOut()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var timeOut: Runnable? = null

    fun start(listener: DisplayTimeOutListener) {
        // Restarting cancels the earlier timer first, so a restart never leaves it pending.
        stop()
        val runnable = Runnable { listener.onDisplayTimeOut() }
        timeOut = runnable
        handler.postDelayed(runnable, TIMEOUT_MS)
    }

    fun stop() {
        timeOut?.let { handler.removeCallbacks(it) }
        timeOut = null
    }

    companion object {
        const val TIMEOUT_MS = 10_000L
    }
}
