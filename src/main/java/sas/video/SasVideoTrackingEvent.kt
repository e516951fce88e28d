/*
 * Holds one video tracking event's name, URL, consumable flag and offset as fixed values behind
 * the VideoTrackingEvent getters. Equality and hashing compare all four fields, so two separately
 * built events with the same values count as one key in hash sets or maps.
 */
package sas.video

import O2.VideoTrackingEvent

class SasVideoTrackingEvent(
    private val eventName: String,
    private val eventUrl: String,
    private val isConsumable: Boolean,
    private val eventOffset: Long
): VideoTrackingEvent {

    override fun getEventName(): String = eventName

    override fun getEventUrl(): String = eventUrl

    override fun getEventOffset(): Long = eventOffset

    override fun isConsumable(): Boolean = isConsumable

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SasVideoTrackingEvent) return false

        if (eventName != other.eventName) return false
        if (eventUrl != other.eventUrl) return false
        if (isConsumable != other.isConsumable) return false
        if (eventOffset != other.eventOffset) return false

        return true
    }

    /**
     * Combines the four hashes with the usual multiply-by-31 scheme, in the same field order that
     * equals checks.
     */
    override fun hashCode(): Int {
        var result = eventName.hashCode()
        result = 31 * result + eventUrl.hashCode()
        result = 31 * result + isConsumable.hashCode()
        result = 31 * result + eventOffset.hashCode()
        return result
    }

    override fun toString(): String {
        return "SASVideoTrackingEvent(eventName=$eventName, eventUrl=$eventUrl, isConsumable=$isConsumable, eventOffset=$eventOffset)"
    }
}
