/*
 * Preloads one media item through a Media3 DefaultPreloadManager, then gives a player that item's
 * preloaded source. One builder makes both the manager and the player, so they share loading
 * components. startPreload should run before createPlayer; otherwise the manager may hold no
 * source, and the player comes back empty with only an error logged.
 */
package com.zalnelia.bluestack.media.preload

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.source.preload.PreloadManagerListener
import com.zalnelia.bluestack.util.DebugLog

@OptIn(UnstableApi::class)
class ExoPlayerPreloader(
    private val builder: DefaultPreloadManager.Builder,
    private val mediaItem: MediaItem
) {
    private val tag = "ExoplayerPreloader"
    /**
     * Built on first use by startPreload, createPlayer or release.
     */
    private val preloadManager: DefaultPreloadManager by lazy {
        builder.build()
    }

    fun createPlayer(context: Context): ExoPlayer {
        val player = builder.buildExoPlayer(ExoPlayer.Builder(context))
        val startedMediaSource = preloadManager.getMediaSource(mediaItem)
        if (startedMediaSource != null) {
            player.setMediaSource(startedMediaSource)
        } else {
            DebugLog.e(tag, "preloadManager return null media source")
        }
        return player
    }

    fun startPreload() {
        preloadManager.addListener(object : PreloadManagerListener {
        override fun onError(exception: PreloadException) {
            super.onError(exception)
            DebugLog.e(tag, "Error occurred during pre-load: ${exception.message}")
        }
            override fun onCompleted(mediaItem: MediaItem) {
                super.onCompleted(mediaItem)
                DebugLog.d(tag,"Preloading completed: $mediaItem")
            }
        })
        // 0 is the ranking data that PreloadRangeMapper receives as its index, and invalidate
        // makes the manager re-evaluate its items and start loading.
        preloadManager.add(mediaItem, 0)
        DebugLog.d(tag, "Start preload")
        preloadManager.invalidate()
    }

    fun release() {
        preloadManager.release()
    }
}
