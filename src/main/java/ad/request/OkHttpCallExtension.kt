package ad.request

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

// Enqueues the given HTTP call and suspends until it has responded or failed.
suspend fun Call.executeSuspend(): String {
    var body = ""
    var failure: IOException? = null
    // One-slot channel: the send never blocks the OkHttp callback thread, even when the caller is
    // gone, and body or failure is set before the caller's receive takes it.
    val channel = Channel<Unit>(1)
    enqueue(
        object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runBlocking {
                    failure = e
                    channel.send(Unit)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                runBlocking {
                    response.use {
                        // A response without a body is returned as an empty string; a body that
                        // breaks off is a failure.
                        try {
                            body = it.body?.string() ?: ""
                        } catch (e: IOException) {
                            failure = e
                        }
                        channel.send(Unit)
                    }
                }
            }
        }
    )

    // Wait for the HTTP response or failure, and then carry on; a cancelled caller cancels the call
    try {
        channel.receive()
    } catch (e: CancellationException) {
        cancel()
        throw e
    }

    // A failure is rethrown here on the calling coroutine; body stays empty in that case.
    failure?.let {
        throw it
    }

    return body
}
