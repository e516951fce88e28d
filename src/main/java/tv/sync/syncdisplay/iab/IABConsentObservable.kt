/*
 * Subscribes consent observers and pushes them the consent string and IDFA permission.
 */
package tv.sync.syncdisplay.iab

interface IABConsentObservable {
    fun subscribe(observer: IABConsentObserver?)
    fun unsubscribe(observer: IABConsentObserver?)
    fun notifyConsentString(consentString: String?)
    fun notifyIdfaAllowed(idfaAllowed: Boolean)
}
