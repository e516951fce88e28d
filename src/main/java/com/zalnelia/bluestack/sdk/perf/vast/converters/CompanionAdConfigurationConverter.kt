/*
 * Converts an SDK-side companion ad into the renderer's CompanionAdConfiguration. The size in dp
 * and the click-through URL are copied directly, while the resource and both tracker lists are
 * handed to their own converters.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration

class CompanionAdConfigurationConverter {
    fun convert(input: com.zalnelia.bluestack.sdk.perf.vast.util.CompanionAdConfiguration): CompanionAdConfiguration {
        // One tracker converter serves both lists; it has no fields, so sharing it has no side
        // effects.
        val trackerConverter = VastTrackerConverter()
        // A null resource stays null, and empty tracker lists give empty lists with their order
        // kept.
        return CompanionAdConfiguration(
            input.widthDp,
            input.heightDp,
            input.resource?.let { VastResourceConverter().convert(it) },
            input.clickThroughUrl,
            input.clickTrackers.map { t -> trackerConverter.convert(t as com.zalnelia.bluestack.sdk.perf.vast.util.VastTracker) },
            input.creativeViewTrackers.map { t -> trackerConverter.convert(t as com.zalnelia.bluestack.sdk.perf.vast.util.VastTracker) }
        )
    }
}
