/*
 * Declares a surface that draws frames for a view, stops, and is destroyed.
 */
package app.galvezo

import android.view.View

interface VideoSurface {
    fun drawFrame(
        presentationView: View,
        presentationTimeUs: Long,
    )

    fun destroy()

    fun stop()
}
