package closebutton

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import app.device.TextSize
import databinding.CloseButtonBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A [RelativeLayout] based close button view which shows the time to close
 * at the beginning, and a close icon when the close action is available.
 */
class CloseButtonView(context: Context) : RelativeLayout(context), CloseButton {
    override val view: View get() = this
    private val binding: CloseButtonBinding
    /**
     * Updates are posted to the main thread, so callers may use any thread. Each change takes
     * effect later, not on return.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    init {
        // The button should be [REGULAR].
        val closeButtonTextSize = TextSize.REGULAR
        val textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            closeButtonTextSize.dp,
            context.resources.displayMetrics
        ).toInt()

        // create the view
        binding = CloseButtonBinding.inflate(LayoutInflater.from(context), this, true)

        // The view is square, with both sides equal to the REGULAR text size converted from dp to
        // pixels.
        val layoutParams = LayoutParams(textSize, textSize)
        setLayoutParams(layoutParams)
        // Starts in countdown mode, with the close image hidden.
        displayCloseImage(false)
    }

    override fun updateCountDownLabel(countdown: String) {
        scope.launch {
            binding.countdownText.text = countdown
        }
    }

    override fun displayCloseImage(visible: Boolean) {
        scope.launch {
            // Exactly one of the countdown text and the close image is visible at a time.
            binding.countdownText.visibility = if (visible) GONE else VISIBLE
            binding.closeImage.visibility = if (visible) VISIBLE else GONE
        }
    }

    override fun setClickListener(listener: OnClickListener) {
        // The listener goes on the closeButton child, not on this layout.
        binding.closeButton.setOnClickListener(listener)
    }
}
