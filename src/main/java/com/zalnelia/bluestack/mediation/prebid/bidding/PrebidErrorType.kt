package com.zalnelia.bluestack.mediation.prebid.bidding

enum class PrebidErrorType(val message: String) {
    INVALID_ACCOUNT_ID("Prebid account id can't be empty or missing"),
    INVALID_SERVER_URL("Prebid server can't be empty or missing"),
    SDK_INITIALIZATION_FAILED("Prebid SDK not initialized")
    ;

    /**
     * Creates an Exception from the error type
     * @param cause The original exception if available
     * @param details Additional error details
     */
    fun toException(cause: Throwable? = null, details: String? = null): Exception {
        // A cause wins over details, so details are dropped when both are given; empty details
        // count as absent.
        return when {
            cause != null -> Exception("$message: ${cause.message}", cause)
            details?.isNotEmpty() == true -> Exception("$message: $details")
            else -> Exception(message)
        }
    }
}
