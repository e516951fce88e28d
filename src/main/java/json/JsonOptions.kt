package json

import org.json.JSONObject

/**
 * Optional reads from a JSONObject that give null, not a default, when the key is missing or
 * null.
 */
object JsonOptions {
    fun optInteger(json: JSONObject, key: String): Int? =
        (json.opt(key) as? Number)?.toInt() ?: json.optString(key).toIntOrNull()

    fun optString(json: JSONObject, key: String): String? = if (json.isNull(key)) null else json.optString(key)

    fun optBoolean(json: JSONObject, key: String): Boolean? = if (json.isNull(key)) null else json.optBoolean(key)

    fun optDouble(json: JSONObject, key: String): Double? =
        (json.opt(key) as? Number)?.toDouble() ?: json.optString(key).toDoubleOrNull()

    fun optStringMap(json: JSONObject): Map<String, Any?>? =
        json.keys().asSequence().associateWith { key -> json.opt(key).takeIf { it != JSONObject.NULL } }
}
