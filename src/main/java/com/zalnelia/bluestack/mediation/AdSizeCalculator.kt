package com.zalnelia.bluestack.mediation

import android.content.Context
import android.view.ViewGroup
import ad.response.AdInfo
import com.zalnelia.bluestack.util.Frame
import com.zalnelia.bluestack.util.SDKUtils

/**
 * Utility for calculating ad dimensions based on frame and aspect ratio.
 */
object AdSizeCalculator {

    /**
     * Calculates frame width in pixels from a dp-based [Frame].
     *
     * @param frame the frame with width in dp
     * @param context Android context for density conversion
     * @return frame width in pixels, or `WRAP_CONTENT` (-2) if frame is invalid
     */
    @JvmStatic
    fun getFrameWidthPx(frame: Frame?, context: Context): Int {
        // A null frame, or a width of zero or less, gives WRAP_CONTENT instead of a pixel size.
        val frameWidthDp = frame?.width ?: 0
        return if (frameWidthDp > 0) {
            SDKUtils.convertDpToPixel(frameWidthDp.toFloat(), context).toInt()
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * Calculates ad height in pixels based on the ad's aspect ratio and frame width.
     *
     * Three modes based on the aspect ratio (7.0 when the ad info has none):
     * - `< 0` → WRAP_CONTENT (let the ad content determine height)
     * - `> 0` → proportional height using `frame or screen width / aspectRatio`
     * - otherwise → fixed 50dp default height
     *
     * @param context Android context
     * @param sasAdInfo the SAS ad info containing the aspect ratio
     * @param frame the current frame (for width calculation when aspectRatio > 0)
     * @return ad height in pixels
     */
    @JvmStatic
    fun getAdHeightPx(context: Context, sasAdInfo: AdInfo, frame: Frame?): Int {
        val defaultHeight = SDKUtils.convertDpToPixel(50f, context).toInt()
        // A null value falls back to 7.0, which takes the proportional branch.
        val aspectRatio = sasAdInfo.aspectRatio ?: 7.0
        if (aspectRatio < 0) {
            return ViewGroup.LayoutParams.WRAP_CONTENT
        } else if (aspectRatio > 0) {
            // Example: a 320dp frame at density 2.0 is 640px, and 640 / 7.0 gives 91px of height.
            // Without a usable frame the screen width in pixels is used.
            val frameWidthPx = if (frame != null && frame.width > 0) {
                SDKUtils.convertDpToPixel(frame.width.toFloat(), context).toInt()
            } else {
                context.resources.displayMetrics.widthPixels
            }
            return (frameWidthPx / aspectRatio).toInt()
        }
        // Reached only for an aspect ratio of exactly 0.
        return defaultHeight
    }
}
