package com.zalnelia.bluestack.adsession

/**
 * Sealed base of the ad session events, so a when over it can cover each subtype.
 */
sealed class AdSessionEvent
