/*
 * Builds SDK event lists from a parsed VAST inline ad: video tracking events from its first linear
 * creative, filtered by known event names, and viewability events whose names classify as
 * viewable. Both functions are stateless and return a fresh list, empty when nothing qualifies.
 */
package ads.vast

import app.device.ViewabilityState
import sas.video.SasVideoTrackingEvent
import vastparser.VastAdInline
import viewability.ViewabilityTrackingEvent

fun trackingEvents(vastAdInline: VastAdInline): List<SasVideoTrackingEvent> {
    val tracking = ArrayList<SasVideoTrackingEvent>()
    val creative = vastAdInline.linearCreatives.firstOrNull()
    // With no linear creative, the result is an empty list.
    if (creative != null) {
        creative.trackingEventList
            .asSequence()
            .filter {
                // Keep only events known as consumable or non-consumable
                val eventSets = TrackingEventSets
                eventSets.consumableEvents.contains(it.eventName) || eventSets.nonConsumableEvents.contains(it.eventName)
            }
            .forEach { node ->
                tracking.add(
                    SasVideoTrackingEvent(
                        eventName = node.eventName,
                        eventUrl = node.eventUrl,
                        isConsumable = TrackingEventSets.consumableEvents.contains(node.eventName),
                        eventOffset = -1L
                    )
                )
            }
    }
    return tracking
}

fun viewabilityEvents(vastAdInline: VastAdInline): List<ViewabilityTrackingEvent> {
    val list = ArrayList<ViewabilityTrackingEvent>()
    vastAdInline.viewabilityEvents.forEach {
        // Events of any other viewability state are dropped.
        if (ViewabilityState.VIEWABLE == ViewabilityState.classify(it.eventName)) {
            list.add(ViewabilityTrackingEvent(it.eventName, it.eventUrl, true, 2000L, 0.5))
        }
    }
    return list
}
