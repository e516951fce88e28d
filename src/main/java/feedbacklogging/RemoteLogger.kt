/*
 * Posts each report as JSON, made of the message and each component's toString, to the configured
 * endpoint without blocking the caller. setConfig may run on any thread. Until it has run, log
 * returns without sending.
 */
package feedbacklogging

import N2.FeedbackComponent
import app.device.MainThreadExecutor
import config.RemoteConfig
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * Sends feedback reports to the endpoint of the configuration's logger; before a configuration
 * arrives, reports are dropped.
 */
class RemoteLogger {
    /**
     * Volatile, so a config set on one thread is seen by log on another.
     */
    @Volatile
    private var config: RemoteConfig.LogConfig? = null

    fun setConfig(loggerConfig: RemoteConfig.LogConfig) {
        config = loggerConfig
    }

    fun log(message: String, components: List<FeedbackComponent>) {
        val endpoint = config?.endpoint ?: return
        // One component gives a body like {"message":"x","components":["…"]}, in list order.
        val body = JSONObject()
            .put("message", message)
            .put("components", JSONArray(components.map { it.toString() }))
            .toString()
            .toRequestBody("application/json".toMediaType())
        MainThreadExecutor.getHttpClient().newCall(Request.Builder().url(endpoint).post(body).build())
            .enqueue(object : Callback {
                // A failed send is dropped and nothing retries it.
                override fun onFailure(call: Call, e: IOException) {}

                // The response is closed unread to free its connection, and its status is not
                // checked.
                override fun onResponse(call: Call, response: Response) = response.close()
            })
    }
}
