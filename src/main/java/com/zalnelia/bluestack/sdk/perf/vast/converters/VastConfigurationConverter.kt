package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration

class VastConfigurationConverter {
    fun convert(input: com.zalnelia.bluestack.sdk.perf.vast.util.VastConfiguration): VastConfiguration {
        // addAll appends to the lists the new configuration starts with, and keeps each source
        // list's order.
        val vastConfiguration = VastConfiguration()
        // Shared by every tracker list below, since the converter holds no state.
        val trackerConverter = VastTrackerConverter()
        vastConfiguration.errorTrackers.addAll(input.errorTrackers.map { t -> trackerConverter.convert(t) })
        vastConfiguration.clickTrackers.addAll(input.clickTrackers.map { t -> trackerConverter.convert(t) })
        vastConfiguration.skipTrackers.addAll(input.skipTrackers.map { t -> trackerConverter.convert(t) })
        vastConfiguration.closeTrackers.addAll(input.closeTrackers.map { t -> trackerConverter.convert(t) })
        vastConfiguration.completeTrackers.addAll(input.completeTrackers.map { t -> trackerConverter.convert(t) })
        vastConfiguration.resumeTrackers.addAll(input.resumeTrackers.map { t -> trackerConverter.convert(t) })
        vastConfiguration.pauseTrackers.addAll(input.pauseTrackers.map { t -> trackerConverter.convert(t) })
        // impressionTracker is mapped like the other lists, into impressionTrackers.
        vastConfiguration.impressionTrackers.addAll(input.impressionTracker.map { t -> trackerConverter.convert(t) })
        vastConfiguration.startTrackers.addAll(input.startTrackers.map { t -> trackerConverter.convert(t) })
        vastConfiguration.firstQuartileTrackers.addAll(input.firstQuartileTrackers.map { t -> trackerConverter.convert(t) })
        // midllePointTrackers fills midpointTrackers.
        vastConfiguration.midpointTrackers.addAll(input.midllePointTrackers.map { t -> trackerConverter.convert(t) })
        vastConfiguration.thirdQuartileTrackers.addAll(input.thirdQuartileTrackers.map { t -> trackerConverter.convert(t) })
        vastConfiguration.muteTrackers.addAll(input.muteTrackers.map { t -> trackerConverter.convert(t) })
        vastConfiguration.unMuteTrackers.addAll(input.unMuteTrackers.map { t -> trackerConverter.convert(t) })
        vastConfiguration.rewindTrackers.addAll(input.rewindTrackers.map { t -> trackerConverter.convert(t) })
        // Progress trackers use their own converters and keep their URL plus millis or fraction.
        vastConfiguration.absoluteProgressTrackers.addAll(input.absoluteProgressTracker.map { AbsoluteProgressConverter().convert(it) })
        vastConfiguration.fractionTrackers.addAll(input.fractionTrackers.map { FractionalProgressConverter().convert(it) })
        // skipOffset, duration and the click-through URL are copied as given, without checks.
        vastConfiguration.skipOffset = input.skipOffset
        vastConfiguration.duration = input.duration
        vastConfiguration.clickThroughUrl = input.clickThroughUrl
        // A null media file, companion or verification stays null rather than getting a default.
        vastConfiguration.mediaFile = input.mediaFile?.let { MediaFileConverter().convert(it) }
        // currentPosition takes the input's sequence value.
        vastConfiguration.currentPosition = input.sequence
        vastConfiguration.landscapeCompanionAd = input.landscapeCompanion?.let { CompanionAdConfigurationConverter().convert(it) }
        vastConfiguration.portraitCompanionAd = input.portraitCompanion?.let { CompanionAdConfigurationConverter().convert(it) }
        vastConfiguration.advertiseVerification = input.adVerification?.let { AdvertiseVerificationConverter().convert(it) }
        return vastConfiguration
    }
}
