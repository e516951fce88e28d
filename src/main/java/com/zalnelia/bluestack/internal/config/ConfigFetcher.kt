/*
 * Fetches the dispatcher configuration over HTTP on a coroutine dispatcher and returns it wrapped
 * in a Result. fetchConfig builds the request headers, performs a GET on the resolved init URL,
 * parses a 200 body through ConfigParser and stamps the response's header value onto the config.
 */
package com.zalnelia.bluestack.internal.config

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.global.Constants
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.HttpHelper
import com.zalnelia.bluestack.util.UtilsCmp
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ConfigFetcher(private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) {
    /**
     * Always sends the given Expires value, and adds the advertising ID only when the consent
     * check returns false.
     */
    private fun buildHeaders(context: Context, expires: String): HashMap<String, String> {
        val headers = hashMapOf("Expires" to expires)
        if (!UtilsCmp.getDecodeConsentStringTCFTrack(context)) {
            headers["android-id"] = DependencyProvider.advertisingIdProvider.getAdvertisingId(context)
        }
        return headers
    }

    suspend fun fetchConfig(url: String, context: Context, expires: String): Result<DispatcherConfig> =
        withContext(ioDispatcher) {
            try {
                val response = HttpHelper.get(
                    Constants.WebService.initUrl(url),
                    buildHeaders(context, expires),
                )

                DebugLog.d("DispatcherApi", "Received response from dispatcher")

                // Any status other than 200, including other 2xx codes, becomes a failure that
                // carries the code.
                if (response.statusCode == 200) {
                    val config = ConfigParser.parse(response.body)
                    return@withContext if (config != null) {
                        // Overwrites whatever expires the JSON held, so isExpired judges freshness
                        // from this response header value.
                        config.expires = response.headerValue
                        Result.success(config)
                    } else {
                        Result.failure(Exception("Unable to parse config json"))
                    }
                } else {
                    Result.failure(Exception("Failed with status code: ${response.statusCode}"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
}
