package sdk

import org.json.JSONObject

/**
 * Configuration values used where the config server sends none.
 */
object SdkDefaults {
    fun defaults(): JSONObject = JSONObject()
        .put("baseUrl", "https://mobile.example")
        .put("adConfig", JSONObject().put("formatId", 0).put("insertionId", "0"))
}
