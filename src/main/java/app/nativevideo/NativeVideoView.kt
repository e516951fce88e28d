/*
 * Declares a video container, a separate poster view, and a timed stall check.
 */
package app.nativevideo

import android.view.View
import android.widget.FrameLayout

/**
 * 動画のコンテナとポスター用ビューを提供するビュー。
 */
interface NativeVideoView {
    val container: FrameLayout
    val posterView: View

    fun checkStall(maxTimeout: Long)
}
