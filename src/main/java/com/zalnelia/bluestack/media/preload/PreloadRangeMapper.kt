/*
 * Tells the preload manager how much of each item to load: every item, whatever its ranking index,
 * gets the same target of rangeMs milliseconds loaded.
 */
package com.zalnelia.bluestack.media.preload

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.TargetPreloadStatusControl

@OptIn(UnstableApi::class)
class PreloadRangeMapper(private val rangeMs: Long):
    TargetPreloadStatusControl<Int> {
    override fun getTargetPreloadStatus(index: Int) = getLoadedRange(index)

    private fun getLoadedRange(index: Int): DefaultPreloadManager.Status {
        return DefaultPreloadManager.Status.specifiedRangeLoaded(rangeMs)
    }
}
