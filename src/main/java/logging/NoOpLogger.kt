/*
 * Drops all logging because every method body is empty, so message builders never run; noOpLogger
 * is one shared instance.
 */
package logging

open class NoOpLogger: Logger2 {

    companion object {
        val noOpLogger: Logger2 = NoOpLogger()
    }

    override fun logDebug(headline: Any?, messageBuilder: () -> String) {}

    override fun logInfo(headline: Any?, messageBuilder: () -> String) {}

    override fun logError(headline: Any?, messageBuilder: () -> String) {}
}
