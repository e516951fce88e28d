/*
 * Forwards each log call to another Logger2, BidMachineLogs.getLogger by default, and puts the tag
 * in place of a null headline; the inherited logThrowable calls this logInfo, so it gets the tag
 * too.
 */
package logging

class TaggedLogger(
    private val tag: String,
    private val logger: Logger2 = BidMachineLogs.getLogger
): Logger2 {
    override fun logDebug(headline: Any?, messageBuilder: () -> String) {
        logger.logDebug(headline ?: tag, messageBuilder)
    }

    override fun logInfo(headline: Any?, messageBuilder: () -> String) {
        logger.logInfo(headline ?: tag, messageBuilder)
    }

    override fun logError(headline: Any?, messageBuilder: () -> String) {
        logger.logError(headline ?: tag, messageBuilder)
    }
}
