/*
 * Holds the consumable and non-consumable TrackingEvent groups as string hash sets, built once
 * when the object is first used.
 */
package ads.vast

import app.device.TrackingEvent

object TrackingEventSets {
    val consumableEvents: HashSet<String> = TrackingEvent.consumableEvents.map { it.toString() }.toHashSet()
    val nonConsumableEvents: HashSet<String> = TrackingEvent.nonConsumableEvents.map { it.toString() }.toHashSet()
}
