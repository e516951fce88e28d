/*
 * Subscription point for update observers, with the call that publishes an update status.
 */
package tv.sync.syncdisplay.update

interface UpdateObservable {
    fun subscribe(updateObserver: UpdateObserver?)
    fun unsubscribe(updateObserver: UpdateObserver?)
    fun notifyUpdateStatus(updateStatus: UpdateStatus?)
}
