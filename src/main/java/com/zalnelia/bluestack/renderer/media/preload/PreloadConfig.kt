/*
 * Names the media URL to preload and how much of it to load.
 */
package com.zalnelia.bluestack.renderer.media.preload

internal data class PreloadConfig(
    val preloadDuration: Long,
    val mediaUrl: String,
)
