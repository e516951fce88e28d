/*
 * Close button settings: an optional image URL, a screen corner (top right by default) and an
 * appearance delay (zero by default).
 */
package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.sdk.perf.util.ScreenCorner

data class CloseButton(
    val closeImageUrl: String? = null,
    val closePosition: ScreenCorner = ScreenCorner.TOPRIGHT,
    val closeAppearanceDelay: Int = 0,
)
