package app.device

/**
 * The events an ad's tracking URL template is expanded for; toString gives the name sent.
 */
enum class TrackingEvent(private val eventName: String) {
    LOADED("loaded"),
    CREATIVE_VIEW("creativeView"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    MUTE("mute"),
    UNMUTE("unmute"),
    PAUSE("pause"),
    RESUME("resume"),
    SKIP("skip"),
    CLOSE("close");

    override fun toString(): String = eventName

    companion object {
        /** Events sent at most once per ad. */
        val consumableEvents: Set<TrackingEvent> =
            setOf(LOADED, CREATIVE_VIEW, START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE, SKIP, CLOSE)

        /** Events sent each time they happen. */
        val nonConsumableEvents: Set<TrackingEvent> = setOf(MUTE, UNMUTE, PAUSE, RESUME)
    }
}
