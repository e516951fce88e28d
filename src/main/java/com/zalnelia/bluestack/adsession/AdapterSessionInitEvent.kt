package com.zalnelia.bluestack.adsession

/**
 * Reports a session set up for one ad server at the given priority.
 */
data class AdapterSessionInitEvent(
    val adServerName: String,
    val priority: Int
) : AdSessionEvent()
