/*
 * A verification event name with the URL to call for it.
 */
package verification

data class VerificationEvent(val eventName: String, val trackingUrl: String)
