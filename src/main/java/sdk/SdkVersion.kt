package sdk

/**
 * The display SDK's version id, sent in the configuration URL and compared with the server's
 * newest revision.
 */
object SdkVersion {
    const val VERSION_ID = 3100

    fun current(): Int = VERSION_ID
}
