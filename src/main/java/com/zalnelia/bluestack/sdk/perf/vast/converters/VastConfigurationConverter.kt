/*
 * Builds a renderer VastConfiguration from the SDK-side one. It starts from an empty configuration
 * and appends each converted tracker list onto the matching target list. It then copies the scalar
 * fields and converts the optional media file, companions and verification. Every plain tracker
 * list goes through one shared VastTrackerConverter, while the other converters are created
 * inline. A null optional input leaves its target field null.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration
import com.zalnelia.bluestack.sdk.perf.vast.util.VastTracker

class VastConfigurationConverter {
    fun convert(input: com.zalnelia.bluestack.sdk.perf.vast.util.VastConfiguration): VastConfiguration {
        // The target lists are filled with addAll, so anything a fresh configuration already holds
        // stays ahead of the converted entries.
        val vastConfiguration = VastConfiguration()
        val trackerConverter = VastTrackerConverter()
        // Each element is cast to the SDK VastTracker before conversion; an element of another
        // type throws ClassCastException and aborts the whole conversion. The order within each
        // list is preserved.
        vastConfiguration.errorTrackers.addAll(input.errorTrackers.map { t -> trackerConverter.convert(t as VastTracker) })
        vastConfiguration.clickTrackers.addAll(input.clickTrackers.map { t -> trackerConverter.convert(t as VastTracker) })
        vastConfiguration.skipTrackers.addAll(input.skipTrackers.map { t -> trackerConverter.convert(t as VastTracker) })
        vastConfiguration.closeTrackers.addAll(input.closeTrackers.map { t -> trackerConverter.convert(t as VastTracker) })
        vastConfiguration.completeTrackers.addAll(input.completeTrackers.map { t -> trackerConverter.convert(t as VastTracker) })
        vastConfiguration.resumeTrackers.addAll(input.resumeTrackers.map { t -> trackerConverter.convert(t as VastTracker) })
        vastConfiguration.pauseTrackers.addAll(input.pauseTrackers.map { t -> trackerConverter.convert(t as VastTracker) })
        // impressionTrackers is mapped like the other lists.
        vastConfiguration.impressionTrackers.addAll(input.impressionTrackers.map { t -> trackerConverter.convert(t as VastTracker) })
        vastConfiguration.startTrackers.addAll(input.startTrackers.map { t -> trackerConverter.convert(t as VastTracker) })
        vastConfiguration.firstQuartileTrackers.addAll(input.firstQuartileTrackers.map { t -> trackerConverter.convert(t as VastTracker) })
        // midpointTrackers fills midpointTrackers.
        vastConfiguration.midpointTrackers.addAll(input.midpointTrackers.map { t -> trackerConverter.convert(t as VastTracker) })
        vastConfiguration.customTrackers.addAll(input.mutedTrackers.map { t -> trackerConverter.convert(t as VastTracker) })
        vastConfiguration.progressTrackers.addAll(input.unmutedTrackers.map { t -> trackerConverter.convert(t as VastTracker) })
        // Absolute and fractional progress points use their own converters, with a new instance
        // built for each element; their casts fail in the same way as the tracker casts.
        vastConfiguration.absoluteProgressTrackers.addAll(input.absoluteProgressTrackers.map { AbsoluteProgressConverter().convert(it as com.zalnelia.bluestack.sdk.perf.vast.util.AbsoluteProgress) })
        vastConfiguration.fractionTrackers.addAll(input.fractionTrackers.map { FractionalProgressConverter().convert(it as com.zalnelia.bluestack.sdk.perf.vast.util.FractionalProgress) })
        // Skip offset, duration and click-through URL are copied as they are, with no unit change
        // or null handling.
        vastConfiguration.skipOffset = input.skipOffset
        vastConfiguration.duration = input.duration
        vastConfiguration.clickThroughUrl = input.clickThroughUrl
        vastConfiguration.mediaFile = input.mediaFile?.let { MediaFileConverter().convert(it) }
        // The target's currentPosition takes the source's sequence value unchanged.
        vastConfiguration.currentPosition = input.sequence
        // Landscape and portrait companions are converted independently; either may be null
        // without affecting the other.
        vastConfiguration.landscapeCompanionAd = input.landscapeCompanion?.let { CompanionAdConfigurationConverter().convert(it) }
        vastConfiguration.portraitCompanionAd = input.portraitCompanion?.let { CompanionAdConfigurationConverter().convert(it) }
        // A missing verification leaves advertiseVerification null instead of building an empty
        // one.
        vastConfiguration.advertiseVerification = input.adVerification?.let { AdvertiseVerificationConverter().convert(it) }
        return vastConfiguration
    }
}
