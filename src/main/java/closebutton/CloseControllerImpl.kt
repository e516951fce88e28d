/*
 * Runs a close button through two countdown timers: the show timer calls dismiss when it finishes,
 * and the countdown timer rewrites the label in whole seconds on each tick and swaps in the close
 * image at its end. A click dismisses only once canClose holds, and dismiss cancels both timers
 * before notifying the listener given to setListener. The timers are driven only by resume and
 * reset, and resume skips any timer whose duration is zero or negative.
 */
package closebutton

import android.content.Context
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timer.CountdownTimer
import kotlin.math.ceil

/**
 * The controller implementation of a view showing the countdown to close action or the close action.
 *
 * @property view          an attached view
 */
class CloseControllerImpl(
    context: Context,
    private val showDelay: Int,
    private val countdownMs: Int,
    private val closeButton: CloseButton = CloseButtonView(context)
) : CloseController {

    var closeListener: CloseController.CloseListener? = null
        private set
    private val showTimer = CountdownTimer(showDelay.toLong(), onTick = {}, onFinish = {
        dismiss()
    })
    private val countdownTimer = CountdownTimer(countdownMs.toLong(), onTick = {
        updateCountdownLabel(it)
    }, onFinish = {
        closeButton.displayCloseImage(true)
    })
    private val closeView = closeButton.view

    init {
        closeButton.setClickListener {
            if (canClose()) {
                dismiss()
            }
        }

        // With no countdown the close image shows at once and canClose is already true; otherwise
        // the label starts at the full duration.
        if (countdownMs > 0) {
            // init countdown
            updateCountdownLabel(countdownMs.toLong())
        } else closeButton.displayCloseImage(true)
    }

    private fun dismiss() {
        cancelTimers()
        closeListener?.onClose()
    }

    private fun cancelTimers() {
        showTimer.cancel()
        countdownTimer.cancel()
    }

    private fun updateCountdownLabel(countdown: Long) {
        // Rounds up, so 2500 ms gives ceil(2.5) = 3 and 2000 ms gives 2, and any remainder above
        // zero still shows at least 1.
        val seconds = ceil(countdown / 1000.0).toInt()
        closeButton.updateCountDownLabel(seconds.toString())
    }

    override val view: View get() = closeView

    override fun showCloseButton() {
        CoroutineScope(Dispatchers.Main).launch {
            view.visibility = View.VISIBLE
        }
    }

    override fun hideCloseButton() {
        CoroutineScope(Dispatchers.Main).launch {
            view.visibility = View.GONE
        }
    }

    override fun canClose(): Boolean =
        countdownMs <= 0 || countdownTimer.state === CountdownTimer.State.ENDED || countdownTimer.state === CountdownTimer.State.CANCELED

    override fun reset() {
        showTimer.reset()
        countdownTimer.reset()
    }

    override fun resume() {
        if (showDelay > 0) showTimer.resume()
        if (countdownMs > 0) countdownTimer.resume()
    }

    override fun setListener(listener: CloseController.CloseListener) {
        this.closeListener = listener
    }
}
