/*
 * Builds default AdViewabilitySettings for display and video ads. Both kinds share the same size,
 * percent and alpha defaults, and differ only in period: "1" for display and "2" for video. Each
 * call returns a new instance.
 */
package com.zalnelia.bluestack.sdk.perf.viewability

import androidx.annotation.Keep

@Keep
class ViewabilitySettingsFactory {

    companion object {
        private const val DEFAULT_SIZE = "30x30"
        private const val DEFAULT_PERCENT = "50"
        private const val VIDEO_DEFAULT_PERIOD = "2"
        private const val DISPLAY_DEFAULT_PERIOD = "1"
        private const val DEFAULT_ALPHA = "0.6"

        @Keep
        @JvmStatic
        fun createForDisplay(): AdViewabilitySettings = buildSettings(isVideo = false)

        @Keep
        @JvmStatic
        fun createForVideo(): AdViewabilitySettings = buildSettings(isVideo = true)

        /**
         * Every default is a string handed to the settings object's own parser and setters, so the
         * "30x30" size is split by parseSize rather than being stored as given.
         */
        private fun buildSettings(isVideo: Boolean): AdViewabilitySettings {
            val settings = AdViewabilitySettings()
            settings.parseSize(DEFAULT_SIZE)
            settings.setPercent(DEFAULT_PERCENT)
            settings.setPeriod(if (isVideo) VIDEO_DEFAULT_PERIOD else DISPLAY_DEFAULT_PERIOD)
            settings.setAlpha(DEFAULT_ALPHA)
            return settings
        }
    }
}
