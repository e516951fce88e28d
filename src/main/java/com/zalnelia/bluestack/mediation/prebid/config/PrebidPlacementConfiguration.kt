/*
 * Holds the placement, plcmt and pos numbers written into the video JSON.
 */
package com.zalnelia.bluestack.mediation.prebid.config

data class PrebidPlacementConfiguration(
    val placement: Int,
    val plcmt: Int,
    val pos: Int
)
