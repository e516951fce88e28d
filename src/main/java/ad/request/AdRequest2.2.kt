package ad.request

/**
 * Supplies the request URL and the parameters sent with it.
 */
internal interface AdRequest2 {
    val url: String
    val parameters: Map<String, Any>
}
