/*
 * Shows an inline ad creative and wires up its tracking. The public constructor builds the event
 * publisher and the creative through AdCreativeFactory. renderInto hands the view to the caller,
 * attaches a viewability tracker and the optional OM session to the event publisher, and only then
 * starts forwarding events. destroy reverses this: it disposes the tracker, stops OM tracking on
 * the view, then lets the base class clean up.
 */
package com.zalnelia.bluestack.renderer

import android.content.Context
import com.zalnelia.bluestack.renderer.adcreative.AdCreative
import com.zalnelia.bluestack.renderer.adcreative.AdCreativeFactory
import com.zalnelia.bluestack.renderer.adcreative.ViewCallback
import com.zalnelia.bluestack.renderer.om.OmViewTracker
import com.zalnelia.bluestack.renderer.viewability.ImpressionManagerFactory
import com.zalnelia.bluestack.renderer.viewability.ViewabilityTracker
import com.zalnelia.bluestack.util.DebugLog

class InlineAdCreativeRenderer : AdCreativeController {

    private val logTag = InlineAdCreativeRenderer::class.simpleName

    private var viewabilityTracker: ViewabilityTracker? = null

    internal constructor(
        adCreativeModel: AdCreativeModel,
        adCreativeEventPublisher: AdCreativeEventPublisher,
        adCreative: AdCreative,
        omViewTracker: OmViewTracker?
    ) : super(adCreativeModel, adCreativeEventPublisher, adCreative, omViewTracker)

    constructor(context: Context, adCreativeModel: AdCreativeModel, omViewTracker: OmViewTracker?):
            this(
                adCreativeModel,
                AdCreativeEventPublisher(),
                AdCreativeFactory.create(context, adCreativeModel),
                omViewTracker
            )

    override fun destroy() {
        DebugLog.d(logTag, "destroy the InlineAdCreativeRenderer")
        viewabilityTracker?.dispose()
        // Clearing the reference means a second destroy call skips dispose on the same tracker.
        viewabilityTracker = null
        (omAdSession as? OmViewTracker)?.stopTracking(adCreative.view)
        super.destroy()
    }

    fun renderInto(containerView: ViewCallback) {
        containerView.onViewReady(adCreative.view)

        viewabilityTracker = ImpressionManagerFactory.create(
            adCreative.view,
            adCreativeModel.viewabilitySettings,
            eventPublisher
        )

        // Skipped when omAdSession is null; any subscription is added before startForwarding is
        // called.
        omAdSession?.let { omSession ->
            eventPublisher.addSubscriber(omSession)
        }

        eventPublisher.startForwarding()
    }
}
