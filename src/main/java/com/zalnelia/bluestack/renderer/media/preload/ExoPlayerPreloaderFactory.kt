/*
 * Turns a PreloadConfig into an ExoPlayerPreloader. The URL becomes a MediaItem, and a builder is
 * set up to preload the configured span of every item.
 */
package com.zalnelia.bluestack.renderer.media.preload

import androidx.media3.common.MediaItem
import android.content.Context
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager

internal abstract class ExoPlayerPreloaderFactory {

    companion object {
        fun createPreloader(context: Context, preloadConfig: PreloadConfig): ExoPlayerPreloader {
            val mediaItem = MediaItem.fromUri(preloadConfig.mediaUrl)
            // RangeLoadedMapper returns specifiedRangeLoaded(preloadDuration) for any index, which
            // Media3 reads as a duration in milliseconds.
            val builder = DefaultPreloadManager.Builder(context, RangeLoadedMapper(preloadConfig.preloadDuration))

            return ExoPlayerPreloader(
                preloadBuilder = builder,
                mediaItem = mediaItem
            )
        }
    }
}
