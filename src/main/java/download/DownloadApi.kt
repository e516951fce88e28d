/*
 * Declares an asynchronous download contract. Starting a download yields a DownloadTask that pairs
 * the URL with a Deferred, whose Result carries the output file and elapsed time. executeCall
 * suspends and returns header data instead. CallData builds typed header reads on top of its raw
 * header map.
 */
package download

import java.io.File
import kotlinx.coroutines.Deferred
import kotlin.time.Duration

public interface DownloadApi {
    public fun startDownload(
        downloadUrl: String,
        targetFile: File,
    ): DownloadTask

    public suspend fun executeCall(
        downloadUrl: String,
        timeout: Duration,
    ): Result<CallData>

    public fun startDownloadWithCallback(
        downloadUrl: String,
        targetFile: File,
        timeout: Duration,
    ): DownloadTask

    public data class DownloadTask(
        val url: String,
        val deferred: Deferred<Result<DownloadData>>,
    )

    public data class DownloadData(
        private val executionTime: Duration,
        val output: File,
    ) {
        val duration: Duration
            get() = executionTime
    }

    public data class CallData(
        private val executionTime: Duration,
        private val headers: Map<String, List<String>>,
    ) {
        val contentLength: Long?
            get() = getLongHeader("Content-Length")

        val contentType: String?
            get() = getHeader("Content-Type")

        val duration: Duration
            get() = executionTime

        /**
         * Reads only the first value listed for the key. A missing key, an empty list or
         * non-numeric text such as "abc" all return fallback, while ["512","600"] returns 512.
         */
        public fun getLongHeader(
            key: String,
            fallback: Long? = null,
        ): Long? = headers[key]?.firstOrNull()?.toLongOrNull() ?: fallback

        public fun getHeader(
            key: String,
            fallback: String? = null,
        ): String? = headers[key]?.firstOrNull() ?: fallback
    }
}
