/*
 * Defines leveled logging with lazily built messages; by default logThrowable logs at info level,
 * using error.a() as the message.
 */
package logging

import d8.j_2

interface Logger2 {
    fun logDebug(headline: Any?, messageBuilder: () -> String)
    fun logInfo(headline: Any? = null, messageBuilder: () -> String)
    fun logError(headline: Any? = null, messageBuilder: () -> String)
    fun logThrowable(headline: Any? = null, error: j_2) = logInfo(headline) { error.a() }
}
