package com.zalnelia.bluestack.adsession

/**
 * Reports a load starting on one ad server, with its priority and timeout.
 */
data class AdapterAdLoadStartEvent(
    val placementId: String,
    val adServerName: String,
    val priority: Int,
    val adServerTimeout: Int
) : AdSessionEvent()
