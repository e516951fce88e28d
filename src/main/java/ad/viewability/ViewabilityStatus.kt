package ad.viewability

import android.graphics.Rect

/**
 * How much of the ad's view is on screen: exposure runs from 0 to 1, rect is the visible part.
 */
data class ViewabilityStatus(val isViewable: Boolean, val exposure: Double, val rect: Rect)
