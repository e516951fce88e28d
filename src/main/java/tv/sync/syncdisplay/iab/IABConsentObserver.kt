/*
 * Told when the IAB consent string or the IDFA permission changes.
 */
package tv.sync.syncdisplay.iab

interface IABConsentObserver {
    fun consentStringChange(consentString: String?)
    fun idfaAllowedChanged(idfaAllowed: Boolean)
}
