package com.zalnelia.bluestack.renderer.media.preload

import X.y_2
import android.content.Context
import v0.p_2

internal abstract class ExoPlayerPreloaderFactory {

    companion object {
        /**
         * Each call wraps one mediaUrl and pairs it with a mapper that always yields
         * preloadDuration.
         */
        fun create(context: Context, preloadConfig: PreloadConfig): ExoPlayerPreloader {
            val mediaItem = y_2.b(preloadConfig.mediaUrl)
            val builder = p_2.b_2(context, RangeLoadedMapper(preloadConfig.preloadDuration))

            return ExoPlayerPreloader(
                preloadBuilder = builder,
                mediaItem = mediaItem
            )
        }
    }
}
