package unnamed

import android.app.Activity
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.zalnelia.bluestack.util.WindowInsetsHelper

/**
 * Screen, inset and layout helpers with which the Unity bridge places its banner over the game.
 */
object BannerAdUtils {

    /** The screen's size in pixels and its density, as taken at one moment. */
    data class ScreenSnapshot(val widthPx: Int, val heightPx: Int, val density: Float)

    /** Pixel insets on each side of the screen. */
    data class Insets(val left: Int = 0, val top: Int = 0, val right: Int = 0, val bottom: Int = 0)

    fun updateSnapshot(activity: Activity): ScreenSnapshot {
        val metrics = activity.resources.displayMetrics
        return ScreenSnapshot(metrics.widthPixels, metrics.heightPixels, metrics.density)
    }

    fun dpToPx(activity: Activity, dp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), activity.resources.displayMetrics)

    /** The part of each edge that the system bars or the display cutout cover. */
    fun getSafeInsets(activity: Activity): Insets {
        val bars = WindowInsetsHelper.getSystemBarInsets(activity)
        val cutout = WindowInsetsHelper.getDisplayCutoutInsets(activity)
        return Insets(maxOf(bars.left, cutout.left), maxOf(bars.top, cutout.top),
            maxOf(bars.right, cutout.right), maxOf(bars.bottom, cutout.bottom))
    }

    /** 1 is the bottom of the screen, 2 a custom position from the top left; any other code the top. */
    fun getLayoutGravityFromPositionCode(positionCode: Int): Int = when (positionCode) {
        1 -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        2 -> Gravity.TOP or Gravity.START
        else -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
    }

    /** The container the banner goes in, laid over the activity's content. */
    fun createAdContainer(activity: Activity): RelativeLayout = RelativeLayout(activity).apply {
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    fun createAdViewLayoutParam(): ViewGroup.LayoutParams =
        RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }
}
