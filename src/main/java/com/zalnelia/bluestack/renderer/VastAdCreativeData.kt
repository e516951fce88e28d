/*
 * VAST video payload: inline adm or contentUrl (both nullable), preload and video settings, VAST
 * configuration and layout, plus the isSync and isParallax flags that AdViewFactory passes to
 * VastView.
 */
package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.renderer.media.preload.PreloadConfig
import com.zalnelia.bluestack.renderer.video.models.VideoSettings
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration
import com.zalnelia.bluestack.renderer.vast.config.VastLayoutConfig

internal data class VastAdCreativeData(
    val adm: String?,
    val contentUrl: String?,
    val preloadConfig: PreloadConfig,
    val videoSettings: VideoSettings,
    val vastConfig: VastConfiguration,
    val vastLayoutConfig: VastLayoutConfig,
    val isSync: Boolean,
    val isParallax: Boolean
): AdCreativeData()
