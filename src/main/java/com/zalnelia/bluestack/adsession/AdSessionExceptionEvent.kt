package com.zalnelia.bluestack.adsession

/**
 * Open base for session events carrying an exception, which AdapterFailureEvent extends.
 */
open class AdSessionExceptionEvent(
    val exception: Exception
) : AdSessionEvent()
