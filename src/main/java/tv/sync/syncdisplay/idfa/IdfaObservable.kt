/*
 * Subscription point for IdfaObserver, with a call that publishes a new IDFA.
 */
package tv.sync.syncdisplay.idfa

interface IdfaObservable {
    fun subscribe(observer: IdfaObserver?)
    fun unsubscribe(observer: IdfaObserver?)
    fun notifyIdfaChanged(idfa: String)
}
