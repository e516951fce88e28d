package tv.sync.syncdisplay.gdpr

/**
 * Told the user's answer on the consent page.
 */
interface GdprListener {
    fun onGdprResult(accepted: Boolean)
}
