package errors

import sdkerror.SasException

/**
 * A failed ad load, typed by what went wrong.
 */
class AdError(val errorType: ErrorType, message: String? = null) : SasException(Reason.AD_LOADING_ERROR, message) {

    enum class ErrorType {
        TIMEOUT,
        AD_CALL_ERROR,
        NO_AD,
        INVALID_FORMAT_TYPE,
        AD_LOADING_ERROR,
        UNKNOWN_ISSUE,
    }
}
