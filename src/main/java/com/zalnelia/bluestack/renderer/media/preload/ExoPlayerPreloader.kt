package com.zalnelia.bluestack.renderer.media.preload

import X.y_2
import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import com.zalnelia.bluestack.util.DebugLog
import v0.T_2
import v0.U_2
import v0.p_2

internal class ExoPlayerPreloader(
    private val preloadBuilder: p_2.b_2,
    private val mediaItem: y_2
) {

    interface PreloadListener {
        fun onPreloaded(mediaItem: y_2)
        fun onError(error: Exception)
    }

    /**
     * Built from the builder on first use, so calling createExoPlayer before startPreload still
     * builds it.
     */
    private val preloadManager: p_2 by lazy { preloadBuilder.m() }
    fun startPreload(preloadListener: PreloadListener) {
        // The listener is registered first, then the item is added at index 0, then u() is called.
        preloadManager.m(PreloadListenerAdapter(preloadListener))

        preloadManager.k(mediaItem, 0)
        DebugLog.d(TAG, "Start preload")
        preloadManager.u()
    }

    fun createExoPlayer(context: Context) : ExoPlayer? {
        val mediaSource = preloadManager.q(mediaItem)
        // A null from q is logged, and the method returns null with no player.
        if (mediaSource != null) {
            val player = preloadBuilder.n(ExoPlayer.Builder(context))
            player.d(mediaSource)
            return player
        } else {
            DebugLog.e(TAG, "preloadManager return null media source")
        }
        return null
    }

    private class PreloadListenerAdapter(private val preloadListener: PreloadListener) : U_2 {
        override fun b(mediaItem: y_2) {
            // The superclass default runs first, then the caller's listener.
            super.b(mediaItem)
            preloadListener.onPreloaded(mediaItem)
            DebugLog.d(TAG, "Preloading completed: $mediaItem")
        }

        override fun a(exception: T_2) {
            super.a(exception)
            preloadListener.onError(exception)
            DebugLog.e(TAG, "Error occurred during pre-load: ${exception.message}")
        }

    }

    companion object {
        private const val TAG = "ExoPlayerPreloader"
    }


}
