package com.zalnelia.bluestack.renderer.media.preload

import v0.g0_2
import v0.p_2

/**
 * Requests the same preload range for every media item, whatever its ranking.
 */
internal class RangeLoadedMapper(private val duration: Long) : g0_2<Int, p_2.g_2> {
    /**
     * The index is ignored, so every item gets the same duration.
     */
    override fun a(index: Int): p_2.g_2 {
        return p_2.g_2.e(duration)
    }
}
