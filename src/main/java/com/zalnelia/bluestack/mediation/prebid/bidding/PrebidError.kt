/*
 * Turns three fixed Prebid setup failures into Exceptions whose message joins the entry's text
 * with the cause's message or an optional reason.
 */
package com.zalnelia.bluestack.mediation.prebid.bidding

enum class PrebidError(val message: String) {
    INVALID_ACCOUNT_ID("Prebid account id can't be empty or missing"),
    INVALID_SERVER_URL("Prebid server can't be empty or missing"),
    SDK_INITIALIZATION_FAILED("Prebid SDK not initialized");

    fun toException(cause: Throwable? = null, reason: String? = null): Exception {
        return if (cause != null) {
            Exception("$message: ${cause.message}", cause)
        } else {
            // A null or empty reason adds no suffix.
            val detail = if (!reason.isNullOrEmpty()) ": $reason" else ""
            Exception("$message$detail")
        }
    }
}
