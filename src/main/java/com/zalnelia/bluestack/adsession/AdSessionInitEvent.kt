package com.zalnelia.bluestack.adsession

import com.zalnelia.bluestack.util.AdsType
import com.zalnelia.bluestack.util.Preference

/**
 * Starts a session for a placement and ad type; the preference may be null.
 */
data class AdSessionInitEvent(
    val placementId: String,
    val adsType: AdsType,
    val preference: Preference?
) : AdSessionEvent()
