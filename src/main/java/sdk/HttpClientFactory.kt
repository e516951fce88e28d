package sdk

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Builds the display SDK's HTTP clients; an ad-call client follows redirects.
 */
object HttpClientFactory {
    fun newClient(followRedirects: Boolean): OkHttpClient = OkHttpClient.Builder()
        .followRedirects(followRedirects)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
}
