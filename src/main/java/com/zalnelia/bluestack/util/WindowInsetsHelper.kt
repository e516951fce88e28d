/*
 * Reads an activity's system bar and display cutout insets in pixels, trying the AndroidX compat
 * insets first and the platform insets as a fallback. Each lookup returns a shared all-zero
 * instance when there is no window or no inset data. Callers therefore never get null, but they
 * cannot tell missing data from real zero insets.
 */
package com.zalnelia.bluestack.util

import android.app.Activity
import android.os.Build
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object WindowInsetsHelper {
    
    /**
     * Immutable per-side values; getEmpty returns one shared zero instance instead of allocating a
     * new one.
     */
    data class SystemBarInsets(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int
    ) {
        companion object {
            private val EMPTY = SystemBarInsets(0, 0, 0, 0)
            
            @JvmStatic
            fun getEmpty(): SystemBarInsets {
                return EMPTY
            }
        }
    }
    
    data class DisplayCutoutInsets(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int
    ) {
        companion object {
            private val EMPTY = DisplayCutoutInsets(0, 0, 0, 0)
            
            @JvmStatic
            fun getEmpty(): DisplayCutoutInsets {
                return EMPTY
            }
        }
    }
    
    fun getSystemBarInsets(activity: Activity): SystemBarInsets {
        val window = activity.window ?: return SystemBarInsets.getEmpty()
        val decorView = window.decorView
        // Root insets are null while the decor view is not attached to a window, such as early in
        // onCreate, and that case leads to the zero result.
        val compatInsets = ViewCompat.getRootWindowInsets(decorView)
        if (compatInsets != null) {
            val inset = compatInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            return SystemBarInsets(inset.left, inset.top, inset.right, inset.bottom)
        } else {
            // Fallback for when compatInsets is null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Reached only on API 30 and above, where the platform
                // WindowInsets.getInsets(Type) call exists; older devices fall through to zero
                // insets.
                val insets = decorView.rootWindowInsets
                if (insets != null) {
                    val inset = insets.getInsets(android.view.WindowInsets.Type.systemBars())
                    return SystemBarInsets(inset.left, inset.top, inset.right, inset.bottom)
                }
            }
            return SystemBarInsets.getEmpty()
        }
    }
    
    fun getDisplayCutoutInsets(activity: Activity): DisplayCutoutInsets {
        val window = activity.window ?: return DisplayCutoutInsets.getEmpty()
        val decorView = window.decorView
        val compatInsets = ViewCompat.getRootWindowInsets(decorView)
        if (compatInsets != null) {
            // Safe insets are the margins that keep content clear of the cutout; a device without
            // a cutout yields null here.
            val displayCutout = compatInsets.displayCutout
            if (displayCutout != null) {
                return DisplayCutoutInsets(
                    displayCutout.safeInsetLeft,  // left
                    displayCutout.safeInsetTop,   // top
                    displayCutout.safeInsetRight, // right
                    displayCutout.safeInsetBottom  // bottom
                )
            }
        }
        
        // Fallback for when compatInsets is null or displayCutout is null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Reached only on API 28 and above, where the platform displayCutout exists; this runs
            // both when the compat insets were null and when they had no cutout.
            val insets = decorView.rootWindowInsets
            val cutout = insets?.displayCutout
            if (cutout != null) {
                return DisplayCutoutInsets(
                    cutout.safeInsetLeft,
                    cutout.safeInsetTop,
                    cutout.safeInsetRight,
                    cutout.safeInsetBottom
                )
            }
        }
        return DisplayCutoutInsets.getEmpty()
    }
}
