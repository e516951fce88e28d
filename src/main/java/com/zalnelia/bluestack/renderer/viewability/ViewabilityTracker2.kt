/*
 * Caches the first viewability result from the wrapped ViewabilityTracker and replays it to later
 * callers instead of tracking again.
 */
package com.zalnelia.bluestack.renderer.viewability

class ViewabilityTracker2(private val impressionManager: ViewabilityTracker) {
    private var lastResult: ViewabilityTrackResult? = null

    fun trackViewability(mode: Int, viewabilityTrackListener: ViewabilityListener) {
        // Once a result is cached, the mode passed in later calls is ignored.
        if (lastResult != null) {
            viewabilityTrackListener.onResult(lastResult!!)
            return
        }

        val wrappedListener = object : ViewabilityListener {
            override fun onResult(viewabilityTrackResult: ViewabilityTrackResult) {
                lastResult = viewabilityTrackResult
                viewabilityTrackListener.onResult(viewabilityTrackResult)
            }
        }
        // Calls made before the first result arrives each start tracking again, because only a
        // stored result stops them.
        impressionManager.startTracking(mode, wrappedListener)
    }
}
