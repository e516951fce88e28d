package com.zalnelia.bluestack.adsession

import android.content.Context

/**
 * Reports a successful load from the named ad server, with context and priority.
 */
data class AdapterAdLoadSuccessEvent(
    val context: Context,
    val placementId: String,
    val adServerName: String,
    val priority: Int
) : AdSessionEvent()
