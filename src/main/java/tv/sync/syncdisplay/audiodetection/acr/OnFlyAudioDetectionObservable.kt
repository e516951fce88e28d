package tv.sync.syncdisplay.audiodetection.acr

import tv.sync.syncdisplay.service.sync.audiotracks.Audiotrack

/**
 * Observable to transmit events related to onfly detection
 *
 */

interface OnFlyAudioDetectionObservable {
    /**
     * The implementation ignores duplicate subscriptions.
     */
    fun subscribe(observer: OnFlyAudioDetectionObserver)
    fun unsubscribe(observer: OnFlyAudioDetectionObserver)
    fun notifyAudiotrackDetected(data: Audiotrack?)
}
