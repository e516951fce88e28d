package ads.vast

import app.device.TrackingEvent

object TrackingEventSets {
    /**
     * String forms of the events, built once so names can be checked by membership.
     */
    val consumableEvents: HashSet<String> = TrackingEvent.CONSUMABLE_EVENTS.map { it.toString() }.toHashSet()
    val nonConsumableEvents: HashSet<String> = TrackingEvent.NON_CONSUMABLE_EVENTS.map { it.toString() }.toHashSet()
}
