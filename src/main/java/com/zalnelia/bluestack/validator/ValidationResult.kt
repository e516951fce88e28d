/*
 * Wraps a list of validation errors, where valid means the list is empty.
 */
package com.zalnelia.bluestack.validator

import androidx.annotation.Keep

@Keep
class ValidationResult(
    private val errors: List<ValidationError>
) {
    val isValid: Boolean
        get() = errors.isEmpty()

    fun message(): String =
        if (errors.isEmpty()) {
            "No validation errors"
        } else {
            // For example, two errors give "a: empty; b: too long".
            errors.joinToString(separator = "; ") { error ->
                "${error.field}: ${error.reason}"
            }
        }

    fun errors(): List<ValidationError> = errors
}
