/*
 * Reports a LOADED tracking event to the lifecycle controller, paired with the renderer's load
 * time.
 */
package ad.renderer

import lifecycle.AdLifecycleController
import app.device.TrackingEvent

internal fun notifyAdLoaded(
    lifecycle: AdLifecycleController,
    html: HtmlAdRenderer
) {
    // Elapsed load time
    lifecycle.trackEvent(TrackingEvent.LOADED, html.getLoadTime())
}
