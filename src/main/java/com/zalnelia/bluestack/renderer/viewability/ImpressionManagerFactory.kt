/*
 * Builds a ViewabilityTracker from an ad view, viewability settings and event publisher, making a
 * fresh tracker on every call.
 */
package com.zalnelia.bluestack.renderer.viewability

import android.view.View
import com.zalnelia.bluestack.renderer.AdCreativeEventPublisher
import com.zalnelia.bluestack.sdk.perf.viewability.AdViewabilitySettings

/**
 * The class holds no state, and create is reached through the companion without an instance.
 */
abstract class ImpressionManagerFactory {
    companion object {
        fun create(
            adView: View,
            viewabilitySettings: AdViewabilitySettings,
            eventSubscriber: AdCreativeEventPublisher
        ):ViewabilityTracker {
            return ViewabilityTracker(adView,viewabilitySettings,eventSubscriber)
        }
    }
}
