package O2

/**
 * A video tracking event: its name, pixel URL, offset in ms and whether it fires only once.
 */
interface VideoTrackingEvent {
    fun getEventName(): String
    fun getEventUrl(): String
    fun getEventOffset(): Long
    fun isConsumable(): Boolean
}
