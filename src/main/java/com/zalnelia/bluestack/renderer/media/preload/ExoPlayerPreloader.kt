/*
 * Prepares one media item ahead of playback and then hands it to a new player. The preload manager
 * is built lazily from the supplied builder on first use, so any method call creates it.
 * startPreload feeds the item to the manager and reports the outcome through the adapter.
 * createExoPlayer reads the prepared media source back, so it gives a player only once that source
 * is available. release frees the manager, and nothing here stops later calls from reaching it.
 */
package com.zalnelia.bluestack.renderer.media.preload

import androidx.media3.common.MediaItem
import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import com.zalnelia.bluestack.util.DebugLog
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.source.preload.PreloadManagerListener

class ExoPlayerPreloader(
    private val preloadBuilder: DefaultPreloadManager.Builder,
    private val mediaItem: MediaItem
) {

    interface PreloadListener {
        fun onPreloadSucceeded(mediaItem: MediaItem)
        fun onPreloadFailed(exception: Exception)
    }

    private val preloadManager: DefaultPreloadManager by lazy { preloadBuilder.build() }
    /**
     * Each call adds a new adapter, so calling this twice delivers each completion or error to the
     * client twice.
     */
    fun startPreload(preloadListener: PreloadListener) {
        // The listener is registered first, then the item is added at index 0, then invalidate() is called.
        preloadManager.addListener(PreloadListenerAdapter(preloadListener))

        preloadManager.add(mediaItem, 0)
        DebugLog.d(TAG, "Start preload")
        preloadManager.invalidate()
    }

    fun createExoPlayer(context: Context) : ExoPlayer? {
        val mediaSource = preloadManager.getMediaSource(mediaItem)
        // A null from getMediaSource is logged, and the method returns null with no player.
        if (mediaSource != null) {
            // The player comes from the same builder as the preload manager, so it shares that
            // builder's components with the preloading that already ran.
            val player = preloadBuilder.buildExoPlayer(ExoPlayer.Builder(context))
            player.setMediaSource(mediaSource)
            return player
        } else {
            DebugLog.e(TAG, "preloadManager return null media source")
        }
        return null
    }

    fun release() {
        preloadManager.release()
    }

    /**
     * Turns Media3 preload callbacks into PreloadListener calls: first the default handling, then
     * the client, then a log line.
     */
    private class PreloadListenerAdapter(private val preloadListener: PreloadListener) : PreloadManagerListener {
        override fun onCompleted(mediaItem: MediaItem) {
            super.onCompleted(mediaItem)
            preloadListener.onPreloadSucceeded(mediaItem)
            DebugLog.d(TAG, "Preloading completed: $mediaItem")
        }

        override fun onError(exception: PreloadException) {
            super.onError(exception)
            // The PreloadException is handed over as a plain Exception, so clients need not depend
            // on the Media3 type.
            preloadListener.onPreloadFailed(exception)
            DebugLog.e(TAG, "Error occurred during pre-load: ${exception.message}")
        }

    }

    companion object {
        private const val TAG = "ExoPlayerPreloader"
    }


}
