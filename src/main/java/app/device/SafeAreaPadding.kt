/*
 * Pads a view so its content stays clear of display cutouts, system bars and rounded screen
 * corners. applyInsets registers a window-insets listener that, on each insets dispatch, checks
 * the supplied flag at that moment and either calls applyPaddingForPosition or zeroes all four
 * paddings. applyPaddingForPosition works out four side paddings from the insets, the orientation
 * and the bottom-right corner radius. It then sets only the sides that the chosen position names
 * and keeps the view's current padding on the others.
 */
package app.device

import android.content.res.Configuration
import android.os.Build
import android.view.RoundedCorner
import android.view.Surface
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.max

object SafeAreaPadding {
  enum class Position2 {
    TOP,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM,
    BOTTOM_RIGHT,
    FULLSCREEN
  }

    @JvmStatic
    fun applyInsets(
      view: View,
      position: Position2,
      // Optional flag to show/hide insets. Defaults to show (aka TRUE)
      shouldApplyInsets: () -> Boolean = { true },
    ) {
      ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
        if (shouldApplyInsets.invoke()) {
          applyPaddingForPosition(v, insets, position)
        } else {
          v.setPadding(0, 0, 0, 0)
        }
        // The insets are returned unchanged, not consumed.
        insets
      }
    }

    @JvmStatic
    fun applyPaddingForPosition(
      view: View, insets: WindowInsetsCompat, position: Position2
    ) {
      val cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
      val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

      // isRotated starts true; on R and later a view without a display yields false, and below R
      // only a landscape configuration keeps it true.
      var isRotated = true
      var horizontalPadding = 0
      var verticalPadding = 0
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // Orientation check for cutouts
        val rotation = view.display?.rotation
        isRotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
      } else {
        // Orientation check for cutouts
        val orientationVal = view.context.resources.configuration.orientation
        if (orientationVal != Configuration.ORIENTATION_LANDSCAPE) {
          isRotated = false
        }
      }

      // Below S, no corner radius is read, so both extra paddings stay 0.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // The bottom-right corner radius pads the sides in landscape, top and bottom otherwise
        val btmRightCorner = view.rootWindowInsets?.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT)
        if (isRotated) {
          horizontalPadding = btmRightCorner?.radius ?: 0
        } else {
          verticalPadding = btmRightCorner?.radius ?: 0
        }
      }

      // Side system bars count only when rotated; e.g. rotated, with cutout left 80, bar left 0
      // and corner radius 100, the left padding is max(80, 100) = 100.
      val paddingRight =
              max((cutoutInsets.right + if (isRotated) systemBarsInsets.right else 0),
                              horizontalPadding)
      // Unlike the other sides, the bottom always adds the system bar inset.
      val paddingBottom =
              max((cutoutInsets.bottom + systemBarsInsets.bottom), verticalPadding)
      val paddingLeft =
              max((cutoutInsets.left + if (isRotated) systemBarsInsets.left else 0),
                              horizontalPadding)
      val paddingTop = max((cutoutInsets.top + if (isRotated) systemBarsInsets.top else 0),
                      verticalPadding)

  when (position) {
    Position2.TOP_LEFT -> view.setPadding(
            paddingLeft, paddingTop, view.paddingRight, view.paddingBottom
    )
    Position2.TOP -> view.setPadding(
            view.paddingLeft, paddingTop, view.paddingRight, view.paddingBottom
    )
    Position2.TOP_RIGHT -> view.setPadding(
            view.paddingLeft, paddingTop, paddingRight, view.paddingBottom
    )
    // BOTTOM also pads left and right but keeps the current top.
    Position2.BOTTOM -> view.setPadding(
            paddingLeft, view.paddingTop, paddingRight, paddingBottom
    )
    Position2.BOTTOM_RIGHT -> view.setPadding(
            view.paddingLeft, view.paddingTop, paddingRight, paddingBottom)
    Position2.FULLSCREEN -> {
      view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }
  }
    }

}
