package viewability

/**
 * A pixel sent once the ad has shown at least minimumPercentage of its area for trackDuration ms.
 */
data class ViewabilityTrackingEvent(
    val name: String,
    val url: String,
    val isConsumable: Boolean,
    val trackDuration: Long,
    val minimumPercentage: Double,
)
