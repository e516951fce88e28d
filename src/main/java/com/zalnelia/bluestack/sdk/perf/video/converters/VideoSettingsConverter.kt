/*
 * Copies a perf-side video settings object into a new renderer VideoSettings model on each call,
 * turning opacity and radius into their string form.
 */
package com.zalnelia.bluestack.sdk.perf.video.converters

import com.zalnelia.bluestack.renderer.video.models.VideoSettings

class VideoSettingsConverter {

    fun convert(originalSettings: com.zalnelia.bluestack.sdk.perf.video.util.VideoSettings): com.zalnelia.bluestack.renderer.video.models.VideoSettings {
        val video = VideoSettings()
        // A true autoplay value is passed as 1 and false as 0, and blur is mapped the same way,
        // because the renderer setters take integer flags.
        video.setAutoplay(if (originalSettings.autoplay) 1 else 0)
        video.audio = originalSettings.audio
        video.setBlur(if (originalSettings.blur) 1 else 0)
        video.setOpacity(originalSettings.opacity.toString())
        video.setRadius(originalSettings.radius.toString())
        video.setReward(originalSettings.advertiseReward)
        return video
    }
}
