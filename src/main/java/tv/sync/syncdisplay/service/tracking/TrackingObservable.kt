/*
 * Contract for publishing TrackingData to subscribed TrackingObserver instances.
 */
package tv.sync.syncdisplay.service.tracking

interface TrackingObservable {
    fun subscribeTracking(observer: TrackingObserver?)
    fun unsubscribeTracking(observer: TrackingObserver?)
    fun track(data: TrackingData?)
}
