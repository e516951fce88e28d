/*
 * Shows a mute toggle pinned to its parent's bottom-right corner, with exactly one of two icons
 * visible after each change of the muted state. A click does not change the state itself; it only
 * reports the negation of the current value to the listener, and muted changes only when something
 * assigns it. View changes run in coroutines on a main-dispatcher scope.
 */
package mutebutton

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import databinding.MuteButtonBinding
import app.device.TextSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MuteButton(context: Context): RelativeLayout(context), MuteControl {
    /**
     * Main.immediate runs a launched block at once when already on the main thread and otherwise
     * posts it to the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate)
    private val binding: MuteButtonBinding = MuteButtonBinding.inflate(LayoutInflater.from(context), this, true)

    override val view: View get() = this
    /**
     * Starts as true without touching the icons, so their visibility stays as inflated until the
     * first assignment of false.
     */
    override var muted: Boolean = true
        set(m) {
            // Assigning the current value again skips the view work entirely.
            if (field != m) {
                // Blocks the caller until the icons have been switched on the main dispatcher.
                runBlocking {
                    scope.launch {
                        binding.mutedIcon.visibility = if (m) VISIBLE else GONE
                        binding.unmutedIcon.visibility = if (m) GONE else VISIBLE
                    }.join()
                }
                field = m
            }
        }
    override var muteControllerListener: ((Boolean) -> Unit)? = null

    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_RIGHT)
            addRule(ALIGN_PARENT_BOTTOM)
        }
        binding.clickArea.setOnClickListener {
            muteControllerListener?.invoke(!muted)
        }
    }

    override fun hideIcon() {
        // Hides the whole button, click area included, not only the icon.
        scope.launch {
            visibility = GONE
        }
    }

    override fun showIcon() {
        scope.launch {
            visibility = VISIBLE
        }
    }

    override fun setMuteButtonSize(size: TextSize) {
        // Converts dp to pixels before launching, e.g. 24 dp at density 2.0 gives 48 px; toInt
        // drops any fraction.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.dp, view.context.resources.displayMetrics).toInt()
        scope.launch {
            // Reassigning layoutParams, rather than only mutating them, makes the view request a
            // new layout at the new size.
            binding.iconContainer.layoutParams = binding.iconContainer.layoutParams.apply {
                width = px
                height = px
            }
        }
    }
}
