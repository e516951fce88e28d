package config

import app.log.LogEntry
import customerfeedback.Reason
import org.json.JSONObject

/**
 * The display SDK's configuration for one site, as the config server sends it.
 */
class RemoteConfig(
    val id: String,
    val config: Config,
    val adConfig: AdConfig,
    val customerFeedback: CustomerFeedbackConfig?,
) {
    class Config(val baseUrl: String, val extras: Extras?, val revision: Int, val message: String)

    class Extras(val objectParams: Map<String, Any>?, val stringParams: Map<String, String>?)

    class AdConfig(val formatId: Int, val insertionId: String)

    class CustomerFeedbackConfig(val loggerConfig: LogConfig, val reasons: List<Reason>, val url: String)

    class LogConfig(val endpoint: String, val level: LogEntry.LogLevel, val samplingRates: Map<LogEntry.LogLevel, Int>)

    companion object {
        fun fromJson(json: JSONObject): RemoteConfig {
            val extras = json.optJSONObject("extras")
            val feedback = json.optJSONObject("customerFeedback")
            return RemoteConfig(
                id = json.getString("id"),
                config = Config(
                    baseUrl = json.getString("baseUrl"),
                    extras = extras?.let {
                        Extras(it.optJSONObject("post")?.toMap(), it.optJSONObject("get")?.toMap()?.mapValues { e -> e.value.toString() })
                    },
                    revision = json.optInt("revision"),
                    message = json.optString("message"),
                ),
                adConfig = json.getJSONObject("adConfig").let { AdConfig(it.getInt("formatId"), it.optString("insertionId", "0")) },
                customerFeedback = feedback?.let { f ->
                    val reasons = f.getJSONArray("reasons")
                    CustomerFeedbackConfig(
                        LogConfig(f.getString("loggerUrl"), LogEntry.LogLevel.INFO, emptyMap()),
                        (0 until reasons.length()).map { i -> reasons.getJSONObject(i).let { Reason(it.getInt("id"), it.getString("text")) } },
                        f.getString("url"),
                    )
                },
            )
        }

        private fun JSONObject.toMap(): Map<String, Any> = keys().asSequence().associateWith { get(it) }
    }
}
