package ad.renderer

import android.content.Context
import android.view.KeyEvent
import android.widget.RelativeLayout

/**
 * RelativeLayout that intercepts the Back key before the IME and hands it to the renderer.
 */
class VpaidKeyAwareLayout(context: Context, private val renderer: HtmlAdRenderer)
    : RelativeLayout(context) {
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the release of Back goes to the renderer, and its result decides whether the key is
        // consumed. Other events take the default path.
        if (event != null && event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBackPress(renderer=renderer)
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
