package com.zalnelia.bluestack.http

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal abstract class RequestHelper {

    companion object {

        /**
         * Stub for an http request to [url] with [headers]: nothing is sent and
         * an empty body is returned as a success.
         */
        suspend fun execute(
            url: String,
            headers: Map<String, String> = emptyMap(),
            dispatcher: CoroutineDispatcher = Dispatchers.IO
        ): Result<String> {
            // The empty success is still produced inside withContext on dispatcher, which defaults
            // to Dispatchers.IO.
            return withContext(dispatcher) {
                Result.success("")
            }
        }
    }
}
