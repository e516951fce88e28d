package com.zalnelia.bluestack.renderer.media.preload

import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.TargetPreloadStatusControl

/**
 * Requests the same preload range for every media item, whatever its ranking.
 */
internal class RangeLoadedMapper(private val duration: Long) : TargetPreloadStatusControl<Int> {
    /**
     * The index is ignored, so every item gets the same duration.
     */
    override fun getTargetPreloadStatus(index: Int): DefaultPreloadManager.Status {
        return DefaultPreloadManager.Status.specifiedRangeLoaded(duration)
    }
}
