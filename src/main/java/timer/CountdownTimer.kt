package timer

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Counts durationMs down on the main thread, calling onTick with the time left about every
 * TICK_MS and onFinish at the end. resume starts or continues it, reset brings it back to the
 * start, stopped.
 */
class CountdownTimer(
    private val durationMs: Long,
    private val onTick: (Long) -> Unit,
    private val onFinish: () -> Unit,
) {
    enum class State { IDLE, RUNNING, PAUSED, ENDED, CANCELED }

    var state: State = State.IDLE
        private set
    private var remainingMs = durationMs
    private var lastTickAt = 0L
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            val now = SystemClock.uptimeMillis()
            remainingMs -= now - lastTickAt
            lastTickAt = now
            if (remainingMs <= 0) {
                state = State.ENDED
                onFinish()
            } else {
                onTick(remainingMs)
                handler.postDelayed(this, minOf(TICK_MS, remainingMs))
            }
        }
    }

    fun resume() {
        if (state == State.RUNNING || state == State.ENDED || state == State.CANCELED) return
        state = State.RUNNING
        lastTickAt = SystemClock.uptimeMillis()
        handler.postDelayed(tick, minOf(TICK_MS, remainingMs))
    }

    fun cancel() {
        handler.removeCallbacks(tick)
        if (state != State.ENDED) state = State.CANCELED
    }

    fun reset() {
        handler.removeCallbacks(tick)
        remainingMs = durationMs
        state = State.IDLE
    }

    companion object {
        private const val TICK_MS = 250L
    }
}
