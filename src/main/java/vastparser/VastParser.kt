package vastparser

/** Parses one VAST document, following its wrappers. */
interface VastParser {
    fun parse(timeoutMillis: Long): VastAdInline?
}
