package com.zalnelia.bluestack.adsession

import android.content.Context

/**
 * Adapter failure whose cause is held by the parent; as a plain class it compares by identity.
 */
class AdapterFailureEvent(
    exception: Exception,
    val context: Context,
    val placementId: String,
    val adServerName: String,
    val priority: Int
) : AdSessionExceptionEvent(exception)
