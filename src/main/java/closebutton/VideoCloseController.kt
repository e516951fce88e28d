/*
 * Shows a whole-second countdown on a close button until playback reaches a threshold taken from
 * the duration and offset, then marks the controller finished and shows the close image. Clicks
 * only dismiss once it is finished. Playback updates arrive through setPlaybackState. If the
 * position repeats while PLAYING, a Timer task finishes the countdown after showDelayMs. Later
 * movement schedules ResetHideTask, which cancels that stall task after hideDelayMs. View changes
 * are launched on the main dispatcher, and dismiss notifies the registered listener.
 */
package closebutton

import android.content.Context
import android.util.TypedValue
import android.view.View
import app.device.TextSize
import java.util.Timer
import java.util.TimerTask
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Close controller that shows a countdown on a CloseButton until the ad can
 * be closed, and also allows closing once playback has stayed stuck for a
 * configured delay */
internal class VideoCloseController(
        context: Context, durationMs: Long, offset: Long,
        private val closeOnEnd: Boolean = false,
        private val closeButton: CloseButton = CloseButtonView(context),
        private val showDelayMs: Long = 10000L,
        private val hideDelayMs: Long = 2000L): VideoPlayer {


    /**
     * Listener notified by dismiss, whether from a click once closable or from onVideoEnded when
     * closeOnEnd is set.
     */
    private var listener: VideoPlayer.PlayerListener? = null
    /**
     * Volatile because the stall task calls finish on the Timer thread while clicks read it
     * through canClose.
     */
    @Volatile
    private var finished: Boolean = false
    /**
     * Main.immediate runs view updates inline when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate)
    override val view: View = closeButton.view
    /**
     * Playback position in ms at which closing becomes allowed.
     */
    private var totalMs: Long = -1L
    /**
     * Previous reported position, compared with the next one to detect a stall.
     */
    private var lastPosition: Long = -1L

    /**
     * A single Timer thread runs both stall and reset tasks; cancelTasks shuts it down.
     */
    private val timer = Timer()
    /**
     * Pending stall task; volatile because ResetHideTask clears it from the Timer thread.
     */
    @Volatile
    private var hideTask: TimerTask? = null
    /**
     * Pending reset task; while it is set, no second reset is scheduled.
     */
    private var pauseTask: TimerTask? = null

    fun getListener() = listener

    init {
        closeButton.setClickListener {
          if (canClose()) {
            dismiss()
          }
        }
        // A negative offset is a percentage of the duration: -25 with 20000 ms gives 5000 ms, and
        // -150 is clamped to the full duration. A positive offset is in ms, clamped to the
        // duration: 30000 with 20000 ms gives 20000.
        totalMs = if (offset < 0) {
            val pct = (-.01 * offset).coerceIn(0.0, 1.0)
            (durationMs.coerceAtLeast(0) * pct).toLong()
        } else {
            offset.coerceIn(0, durationMs.coerceAtLeast(0))
        }
        // A zero threshold, from offset 0 or a non-positive duration, makes the button closable at
        // once.
        if (totalMs > 0) {
          updateCountdown(totalMs)
        } else {
            finish()
        }
    }

    /**
     * Tasks are cancelled before notifying, so a pending stall task cannot run finish after
     * dismissal.
     */
    private fun dismiss() {
        cancelTasks()
        getListener()?.onEvent()
    }

    private fun cancelTasks() {
        timer.cancel()
        hideTask?.cancel()
        pauseTask?.cancel()
    }

    private fun finish() {
        finished = true
        closeButton.displayCloseImage(true)
        cancelTasks()
    }

    /**
     * Rounds up, so 1800 ms shows "2" and 1 ms shows "1"; "0" never appears because zero finishes
     * first.
     */
    private fun updateCountdown(millis: Long) {
        closeButton.updateCountDownLabel("${ceil(
            (millis.toDouble()) / 1000.0).toInt()}")
    }

    override fun show() {
        scope.launch { view.visibility = View.VISIBLE }
    }

    override fun hide() {
        scope.launch { view.visibility = View.GONE }
    }

    override fun canClose(): Boolean = finished

    override fun setPlaybackState(playbackStatus: VideoPlayer.PlaybackState,
                                  position: Long) {
        // Once finished, further playback updates are ignored.
        if (finished) return
        // With totalMs 5000 and position 3200, countdown is 1800; reaching or passing 5000
        // finishes.
        val countdown = (totalMs - position).coerceAtLeast(0)
        if (countdown == 0L) {
            finish()
            return
        }
        updateCountdown(countdown)
        try {
            // A repeated position while PLAYING counts as stuck. Any pending reset is dropped so
            // the stall timer keeps running, and only one stall task is scheduled.
            if (playbackStatus == VideoPlayer.PlaybackState.PLAYING && position
                    == lastPosition) {
                pauseTask?.cancel()
                pauseTask = null
                if (hideTask == null) {
                    hideTask = object: TimerTask() {
                        override fun run() {
                            finish()
                        }
                    }
                    timer.schedule(hideTask!!, showDelayMs)
                }
            } else if (hideTask != null && pauseTask == null) {
                pauseTask = ResetHideTask(hideTask!!, this)
                timer.schedule(pauseTask!!, hideDelayMs)
            }
        } catch (e: Exception) {
        }
        // Not reached on the finish path, so lastPosition keeps its older value then.
        lastPosition = position
    }

    /**
     * At the end, either closes outright or just makes the button closable.
     */
    override fun onVideoEnded() {
        cancelTasks()
        if (closeOnEnd) {
            dismiss()
        } else {
            finish()
        }
    }

    /** Timer task that cancels a pending stall task and clears it.
     */
    private class ResetHideTask(private val task: TimerTask,
                             private val controller: VideoCloseController): TimerTask() {
        /**
         * Clearing hideTask lets a later stall schedule a fresh stall task.
         */
        override fun run() {
            task.cancel()
            controller.hideTask = null
        }
    }

    override fun setPlayerListener(listener: VideoPlayer.PlayerListener) {
        this.listener = listener
    }

    override fun setConfig(size: TextSize) {
        // Converts the size from dp to pixels with the display density, truncating; for example,
        // 24 dp at density 2.0 gives 48 px.
        val dpToPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                size.dp, view.context.resources.displayMetrics).toInt()

        scope.launch {
            val layoutParams = view.layoutParams
            layoutParams.width = dpToPx
            layoutParams.height = dpToPx
            view.layoutParams = layoutParams
        }
    }
}
