/*
 * Adapts HtmlAdRenderer's viewability handler to a function-typed callback.
 */
package ad.renderer

import viewability.ViewabilityStatus

internal class ViewabilityStatusAdapter(private val receiver: HtmlAdRenderer) : Function1<ViewabilityStatus, Unit> {
    /**
     * invoke and onViewabilityStatus share one path.
     */
    override fun invoke(p1: ViewabilityStatus) = onViewabilityStatus(p1)
    fun onViewabilityStatus(status: ViewabilityStatus) = receiver.onViewabilityStatusChanged(status)
}
