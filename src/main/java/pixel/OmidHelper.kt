/*
 * Creates pixel senders that send each URL as an asynchronous GET on the shared HTTP client.
 */
package pixel

import android.content.Context
import app.debug.AppLogger
import app.device.MainThreadExecutor
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Builds the pixel sender, which sends through the SDK's shared HTTP client.
 */
object OmidHelper {
    @JvmStatic
    fun create(context: Context?): OmidScriptSink = object : OmidScriptSink {
        override fun callPixel(url: String, retry: Boolean) {
            // A URL that OkHttp cannot parse is logged and dropped instead of being thrown to the
            // caller.
            val request = try {
                Request.Builder().url(url).build()
            } catch (e: IllegalArgumentException) {
                AppLogger.getInstance().log(TAG, "Invalid pixel URL $url")
                return
            }
            MainThreadExecutor.getHttpClient().newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // The retry passes false, so one failed send leads to at most one more
                    // attempt.
                    if (retry) callPixel(url, false)
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is never read; closing the response releases its connection
                    // whatever the status.
                    response.close()
                }
            })
        }
    }

    private const val TAG = "OmidHelper"
}
