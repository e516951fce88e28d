package com.zalnelia.bluestack.internal.config

import com.zalnelia.bluestack.util.DebugLog
import kotlinx.serialization.json.Json

internal object ConfigParser {

    // json parser
    private val json = Json(from = Json.Default) {
        // Unknown fields from the server are skipped instead of failing the parse.
        ignoreUnknownKeys = true
    }

    // current config
    private var currentConfig: DispatcherConfig? = null

    /**
     * Parse string containing dispatcher configuration json
     *
     * @param configJsonString   string containing dispatcher configuration json
     *
     * @return DispatcherConfig object or null if json can't be parsed
     */
    fun parse(configJsonString: String): DispatcherConfig? {
        try {
            // If decoding throws, the last successfully parsed config is kept, but null is
            // returned for this call.
            currentConfig = json.decodeFromString<DispatcherConfig?>(configJsonString)
        } catch (e: Exception) {
            DebugLog.e("DispatcherConfigParser", e.message, e)
            return null
        }
        return currentConfig
    }
}
