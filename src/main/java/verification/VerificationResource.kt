/*
 * A verification script: its type, its URL or inline content, and its API.
 */
package verification

data class VerificationResource(
    val type: Type,
    val url: String,
    val javaScriptContent: String?,
    val injectViaKotlin: Boolean,
    val supportedApi: String?,
) {
    enum class Type { JAVASCRIPT }
}
