package com.zalnelia.bluestack.adsession

/**
 * Reports that the adapter for the named ad server could not be created.
 */
data class AdapterCreateErrorEvent(
    val adServerName: String,
    val exception: Exception
) : AdSessionEvent()
