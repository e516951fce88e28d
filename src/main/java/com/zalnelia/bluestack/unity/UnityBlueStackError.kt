/*
 * Wraps an error as a code and message pair. from() uses the exception's hash code as the code,
 * and an empty message when the exception has none.
 */
package com.zalnelia.bluestack.unity

class UnityBlueStackError(
    val errorCode: Int,
    val errorMessage: String,
) {
    companion object {
        fun from(exception: Exception): UnityBlueStackError {
            return if (exception != null) {
                UnityBlueStackError(exception.hashCode(), exception.message ?: "")
            } else {
                UnityBlueStackError(0, "Unknown error occurred")
            }
        }
    }
}
