package sdkerror

/**
 * The display SDK's public exception, handed to listeners when an ad fails to load or show.
 */
open class SasException(val reason: Reason, message: String? = null) : Exception(message) {

    constructor(message: String?) : this(Reason.UNKNOWN_ISSUE, message)

    enum class Reason {
        FAILED_TO_SHOW,
        PENDING_AD_LOADING,
        AD_LOADING_ERROR,
        UNKNOWN_ISSUE,
    }
}
