package tcfparser

import tcf.TcfConsent

/**
 * Decodes a TC string, or null when it isn't one.
 */
object TcfConsentParser {
    fun parse(tcString: String?): TcfConsent? = tcString?.let { runCatching { TcfConsent.parse(it) }.getOrNull() }
}
