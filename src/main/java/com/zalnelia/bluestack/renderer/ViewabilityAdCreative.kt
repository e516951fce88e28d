package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.renderer.viewability.ViewabilityTracker2

/**
 * Event that carries a ViewabilityTracker2 alongside the AdCreativeSource passed to
 * AdCreativeEvent.
 */
class ViewabilityAdCreative(
    val viewabilityTracker: ViewabilityTracker2,
    source: AdCreativeSource
): AdCreativeEvent(source)
