/*
 * Declares calls to configure a video surface with a callback and to start it with a config.
 */
package app.galvezo

import adcallback.AdCallback
import adconfig.VideoAdConfig

interface AdVideoController {
    fun configure(
        surface: VideoSurface,
        callback: AdCallback,
    )

    fun start(
        surface: VideoSurface,
        callback: AdCallback,
        videoAdConfig: VideoAdConfig,
    )
}
