/*
 * Runtime exception whose message and cause both default to null.
 */
package zipline

public class ZiplineRuntimeException(
    message: String? = null, cause: Throwable? = null
) : RuntimeException(message, cause)
