/*
 * Keeps the current ad set by configure and sends its pixels through an OmidScriptSink, which by
 * default comes from OmidHelper. onAdLoaded sends the ad's loaded pixels, and trackEvent sends the
 * video trackers whose name matches the event. close, unloadAd and expand only forward to the
 * listeners, and the orientation and tracked-view hooks only log. After release, the pixel methods
 * do nothing until configure runs again.
 */
package lifecycle

import ad.response.SASBaseAd
import android.content.Context
import app.debug.AppLogger
import app.device.TrackingEvent
import config.RemoteConfig
import mediation.MediationCallback
import pixel.OmidHelper
import pixel.OmidScriptSink
import sas.video.SasVideoTrackingEvent
import java.util.concurrent.CopyOnWriteArrayList

class AdLifecycleControllerImpl(
    context: Context,
    private val eventDelayMs: Long,
    private val mediationCallback: MediationCallback,
    private val pixelManager: OmidScriptSink = OmidHelper.create(context),
) : AdLifecycleController {

    /**
     * A copy-on-write list lets a listener add or remove listeners while close or expand is
     * iterating, without a ConcurrentModificationException.
     */
    override val listeners: MutableCollection<AdLifecycleController.Listener> = CopyOnWriteArrayList()
    private var baseAd: SASBaseAd? = null
    private val sentEvents = HashSet<SasVideoTrackingEvent>()

    override fun configure(baseAd: SASBaseAd, remoteConfig: RemoteConfig) {
        this.baseAd = baseAd
        // Clearing the set lets a newly configured ad's consumable trackers fire again, even when
        // an earlier ad's trackers were already sent.
        sentEvents.clear()
    }

    override fun onAdLoaded() {
        baseAd?.adLoadedPixelUrls?.forEach { pixelManager.callPixel(it, true) }
    }

    override fun trackEvent(event: TrackingEvent, position: Long) {
        AppLogger.getInstance().log(TAG, "event $event at $position ms")
        baseAd?.videoTrackingEvents
            ?.filter { it.getEventName() == event.toString() }
            ?.forEach {
                // A consumable tracker is sent once per ad.
                if (!it.isConsumable() || sentEvents.add(it)) pixelManager.callPixel(it.getEventUrl(), true)
            }
    }

    override fun close() {
        listeners.forEach { it.onClosed() }
    }

    override fun unloadAd(reason: Any?) {
        mediationCallback.onLog("unload requested: $reason")
        close()
    }

    override fun expand() {
        listeners.forEach { it.onExpanded() }
    }

    override fun onOrientationChanged(orientation: Int) {
        AppLogger.getInstance().log(TAG, "orientation changed to $orientation")
    }

    override fun onTrackedViewChanged() {
        AppLogger.getInstance().log(TAG, "tracked view changed")
    }

    override fun release(notify: Boolean) {
        if (notify) close()
        listeners.clear()
        baseAd = null
    }

    companion object {
        private const val TAG = "AdLifecycleController"
    }
}
