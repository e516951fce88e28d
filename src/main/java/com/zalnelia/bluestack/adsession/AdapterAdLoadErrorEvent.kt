package com.zalnelia.bluestack.adsession

/**
 * Reports that loading from the named ad server failed, with its cause.
 */
data class AdapterAdLoadErrorEvent(
    val adServerName: String,
    val exception: Exception
) : AdSessionEvent()
