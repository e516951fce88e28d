/*
 * Turns an ad response into an ExoPlayerPreloader for its VAST media file URL. The preload window
 * comes from vastPreloadDuration. Both functions sit on the companion, so they are called through
 * the class name.
 */
package com.zalnelia.bluestack.media.preload

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse

@OptIn(UnstableApi::class)
abstract class MediaPreloaderFactory {
    companion object Factory {
        fun toMediaItem(adResponse: RequestAdResponse): MediaItem {
            return MediaItem.fromUri(adResponse.vastConfiguration.mediaFile.mediaUrl)
        }

        fun createPreloader(
            context: Context,
            adResponse: RequestAdResponse
        ): ExoPlayerPreloader {
            // vastPreloadDuration becomes the range in milliseconds, so 5000 asks for the first
            // 5000 ms to be loaded.
            val builder = DefaultPreloadManager.Builder(
                context,
                PreloadRangeMapper(adResponse.vastPreloadDuration.toLong())
            )
            return ExoPlayerPreloader(builder, toMediaItem(adResponse))
        }
    }
}
