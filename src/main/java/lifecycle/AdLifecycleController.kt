package lifecycle

import ad.response.SASBaseAd
import app.device.TrackingEvent
import config.RemoteConfig

/**
 * Follows one loaded ad through its life: it sends the ad's tracking pixels and tells listeners
 * when the ad opens, expands or asks to close.
 */
interface AdLifecycleController {
    val listeners: MutableCollection<Listener>

    fun configure(baseAd: SASBaseAd, remoteConfig: RemoteConfig)

    fun onAdLoaded()

    fun trackEvent(event: TrackingEvent, position: Long)

    fun close()

    fun unloadAd(reason: Any?)

    fun expand()

    fun onOrientationChanged(orientation: Int)

    fun onTrackedViewChanged()

    /** Drops the ad and its listeners; with notify, the listeners first hear that it closed. */
    fun release(notify: Boolean)

    interface Listener {
        fun onExpanded()
        fun onOpened()
        fun onClosed() {}
    }
}
