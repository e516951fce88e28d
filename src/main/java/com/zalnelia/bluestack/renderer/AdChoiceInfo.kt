/*
 * Carries the ad choice link, its icon image URL and its screen corner.
 */
package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.sdk.perf.util.ScreenCorner

data class AdChoiceInfo(
    val adChoiceUrl: String,
    val adChoiceImageUrl: String,
    val adChoicePosition: ScreenCorner
)
