/*
 * Holds one validation failure as a field name and its reason.
 */
package com.zalnelia.bluestack.validator

import androidx.annotation.Keep

@Keep
data class ValidationError(
    val field: String,
    val reason: String
)
