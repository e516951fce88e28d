package pixel

/**
 * Sends tracking pixels.
 */
interface OmidScriptSink {
    /**
     * Sends a GET to url in the background; with retry, a failed send is tried once more.
     */
    fun callPixel(url: String, retry: Boolean)
}
