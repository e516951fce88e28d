/*
 * Name and version of a partner SDK, compared and printed by value as a data class.
 */
package com.zalnelia.bluestack.mediation

import androidx.annotation.Keep

@Keep
data class PartnerSDKInfo(val name: String, val version: String)
