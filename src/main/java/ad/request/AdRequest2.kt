/*
 * Describes a request as a URL and a parameter map whose getter may throw JSONException.
 */
package ad.request

import org.json.JSONException

interface AdRequest2 {

    @get:Throws(JSONException::class)
    val parameters: Map<String, Any>

    val url: String
}
