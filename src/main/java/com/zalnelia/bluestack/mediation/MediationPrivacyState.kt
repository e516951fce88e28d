/*
 * Privacy signals handed to adapters: GDPR scope, an optional TCF consent string, opt-out and age
 * restriction.
 */
package com.zalnelia.bluestack.mediation

import androidx.annotation.Keep

@Keep
data class MediationPrivacyState(
    val isGDPRApplies: Boolean,
    val tcfConsentString: String?,
    val isUserOptOut: Boolean,
    val isAgeRestrictedUser: Boolean,
)
