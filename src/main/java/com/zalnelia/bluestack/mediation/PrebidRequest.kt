package com.zalnelia.bluestack.mediation

/**
 * Container for crucial request info for Prebid
 */
internal data class PrebidRequest(
    val requestId: String,
    val impressionId: String,
    val publisherId: String,
    val frameHeight: Int? = null,
    val frameWidth: Int? = null,
)
