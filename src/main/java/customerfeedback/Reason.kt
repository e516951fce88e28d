package customerfeedback

/**
 * A reason a user can give for reporting an ad.
 */
data class Reason(val id: Int, val text: String)
