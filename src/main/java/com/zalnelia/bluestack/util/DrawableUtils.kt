/*
 * Helpers for native ad images. One builds a solid rectangle with per-corner radii; the others
 * pick an ImageView scale type from a drawable's pixel size and return null when the caller should
 * keep its current scale type.
 */
package com.zalnelia.bluestack.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView.ScaleType
import com.bumptech.glide.load.resource.gif.GifDrawable

object DrawableUtils {
    fun createRoundedDrawable(
        context: Context,
        color: Int = Color.WHITE,
        topLeft: Float = 0f,
        topRight: Float = 0f,
        bottomLeft: Float = 0f,
        bottomRight: Float = 0f
    ): GradientDrawable {
        // Radii are given in dp and converted to pixels, so with density 2.75 a topLeft of 8
        // becomes 22 px.
        val density = context.resources.displayMetrics.density
        val topLeftPx = topLeft * density
        val topRightPx = topRight * density
        val bottomLeftPx = bottomLeft * density
        val bottomRightPx = bottomRight * density

        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            // GradientDrawable reads radii as x,y pairs clockwise from top-left, so bottomRight is
            // placed before bottomLeft here even though the parameters list bottomLeft first.
            cornerRadii = floatArrayOf(
                topLeftPx, topLeftPx,     // top-left
                topRightPx, topRightPx,   // top-right
                bottomRightPx, bottomRightPx,   // bottom-right
                bottomLeftPx, bottomLeftPx      // bottom-left
            )
        }
    }

    fun getCoverImageScaleType(drawable: Drawable): ScaleType? {
        return when {
            // Bitmaps are measured by their pixel size and GIFs by their intrinsic size; any other
            // drawable, or a BitmapDrawable without a bitmap, yields null.
            drawable is BitmapDrawable && drawable.bitmap != null -> {
                getCoverImageScaleType(drawable.bitmap.width, drawable.bitmap.height)
            }

            drawable is GifDrawable -> {
                getCoverImageScaleType(drawable.intrinsicWidth, drawable.intrinsicHeight)
            }

            else -> {
                null
            }
        }
    }

    fun getIconScaleType(iconDrawable: Drawable): ScaleType? {
        return when {
            iconDrawable is BitmapDrawable && iconDrawable.bitmap != null -> {
                getIconScaleType(iconDrawable.bitmap.width, iconDrawable.bitmap.height)
            }

            iconDrawable is GifDrawable -> {
                getIconScaleType(iconDrawable.intrinsicWidth, iconDrawable.intrinsicHeight)
            }

            else -> {
                null
            }
        }
    }

    private fun getCoverImageScaleType(width: Int, height: Int): ScaleType? {
        return when {
            // Landscape or square images keep the caller's scale type, while a 400x600 portrait
            // gets CENTER_INSIDE.
            width >= height -> null
            else -> ScaleType.CENTER_INSIDE
        }
    }

    private fun getIconScaleType(width: Int, height: Int): ScaleType? {
        return when {
            // Portrait icons are fitted inside; a landscape or square icon wider than 130 px is
            // cropped, so 200x100 gives CENTER_CROP while 130x130 gives null.
            width < height -> ScaleType.CENTER_INSIDE
            width > 130 -> ScaleType.CENTER_CROP
            else -> null
        }
    }
}
