/*
 * Creates a renderer VastTracker with the same URL and repeatable flag, then marks it tracked when
 * the source already was, so that state carries over.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.VastTracker

class VastTrackerConverter {
    fun convert(input: com.zalnelia.bluestack.sdk.perf.vast.util.VastTracker): VastTracker {
        val vastTracker = VastTracker(input.trackingUrl, input.isRepeatable)
        if (input.isTracked) {
            vastTracker.markTracked()
        }
        return vastTracker
    }
}
