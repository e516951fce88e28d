/*
 * Applies a mute change to a WebAdRenderer's player: volume goes to 0 or 1, and the mute control
 * follows. When tracking is requested, the measurement session gets the new volume, and the MUTE
 * or UNMUTE event is posted to the main handler for the lifecycle controller.
 */
package ad.renderer

import ad.task.PendingTask
import app.device.TrackingEvent

/**
 * Returns false and drops the event when no lifecycle controller is set.
 */
private fun dispatchPlayerState(
    renderer: WebAdRenderer,
    event: TrackingEvent,
    position: Long
): Boolean {
    val lifecycle = WebAdRenderer.lifecycleController(renderer)
    if (lifecycle != null) {
        lifecycle.trackEvent(event, position)
        return true
    }
    return false
}

internal fun setMuted(muted: Boolean, webAdRenderer: WebAdRenderer, trackEvent: Boolean) {
    val exoPlayer = WebAdRenderer.exoPlayer(webAdRenderer)
    val event: TrackingEvent
    if (muted) {
        exoPlayer.setVolume(0f)
        event = TrackingEvent.MUTE
    } else {
        exoPlayer.setVolume(1f)
        event = TrackingEvent.UNMUTE
    }
    WebAdRenderer.muteControl(webAdRenderer)?.muted = muted
    // Read before posting, so the event carries the position at the moment of the change.
    val currentPlayerPosition = exoPlayer.currentPosition
    if (trackEvent) {
        val measurementSession =
            WebAdRenderer.measurement(webAdRenderer).getSession(WebAdRenderer.videoLayersController(webAdRenderer).getContainer())
        if (measurementSession != null) {
            measurementSession.volumeChange(exoPlayer.volume)
        }
        // Forward the mute state change to the ad lifecycle controller
        WebAdRenderer.mainHandler(webAdRenderer).post(PendingTask {
            dispatchPlayerState(webAdRenderer, event, currentPlayerPosition)
        })
    }
}
