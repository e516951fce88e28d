/*
 * Lets display observers subscribe and receive display status changes.
 */
package tv.sync.syncdisplay.display

interface DisplayObservable {
    fun subscribe(observer: DisplayObserver?)
    fun unsubscribe(observer: DisplayObserver?)
    fun notifyDisplayStatus(status: DisplayStatus?)
}
