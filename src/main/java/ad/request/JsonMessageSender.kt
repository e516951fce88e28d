/*
 * Posts the parameter map, serialized as one JSON string, in a multipart form field named
 * jsonMessage. Each sender creates its client once and returns the reply string from
 * executeSuspend.
 */
package ad.request

import okhttp3.MultipartBody
import okhttp3.Request
import org.json.JSONObject
import sdk.HttpClientFactory

internal class JsonMessageSender : MessageSender {

    private val client = HttpClientFactory.newClient(true)

    override suspend fun send(url: String, parameters: Map<String, Any>): String {
        val payload = JSONObject(parameters).toString()
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("jsonMessage", payload)
            .build()

        val request = Request.Builder().url(url).post(body).build()
        return client.newCall(request).executeSuspend()
    }
}
