/*
 * Wraps a JSONObject with lenient lookups: missing keys give an empty string, false or null
 * instead of throwing.
 */
package tv.sync.syncdisplay.service.sync.definitions

import org.json.JSONObject

class ExternalVars(val data: JSONObject) {

    fun getString(key: String): String {
        return data.optString(key)
    }

    fun getBoolean(key: String): Boolean {
        return data.optBoolean(key, false)
    }

    operator fun get(key: String): Any? {
        return data.opt(key)
    }

    override fun toString(): String {
        return data.toString()
    }
}
