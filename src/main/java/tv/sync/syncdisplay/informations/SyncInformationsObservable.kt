/*
 * Contract for registering observers and announcing which information key changed.
 */
package tv.sync.syncdisplay.informations

interface SyncInformationsObservable {
    fun subscribe(observer: SyncInformationsObserver)
    fun unsubscribe(observer: SyncInformationsObserver)
    fun notifyInformationUpdated(key: String)
}
