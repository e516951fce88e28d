/*
 * Entry point for showing a full-screen ad. show stores the model, event publisher and creative in
 * AdParamsRegistry under a random per-instance id, then starts AdActivity with that id so it can
 * read them back. Launch failures are reported to the event publisher as an error event rather
 * than thrown, and destroy drops the registry entry.
 */
package com.zalnelia.bluestack.renderer.fullscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zalnelia.bluestack.renderer.AdCreativeEventPublisher
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.AdCreativeController
import com.zalnelia.bluestack.renderer.AdCreativeSource
import com.zalnelia.bluestack.renderer.GalveZoErrorEvent
import com.zalnelia.bluestack.renderer.adcreative.AdCreative
import com.zalnelia.bluestack.renderer.adcreative.AdCreativeFactory
import com.zalnelia.bluestack.renderer.om.OmEventHandler
import java.util.UUID

class FullScreenAd(
    adCreativeModel: AdCreativeModel,
    adCreativeEventPublisher: AdCreativeEventPublisher,
    adCreative: AdCreative,
    omEventHandler: OmEventHandler?
) : AdCreativeController(adCreativeModel, adCreativeEventPublisher, adCreative, omEventHandler) {

    /**
     * Random for each instance, so ads shown at the same time get separate registry entries.
     */
    private val sessionId: String = UUID.randomUUID().toString()

    constructor(
        context: Context,
        adCreativeModel: AdCreativeModel,
        omEventHandler: OmEventHandler?
    ) : this(
        adCreativeModel, AdCreativeEventPublisher(),
        AdCreativeFactory.create(context, adCreativeModel), omEventHandler
    )

    private fun launchActivity(context: Context, intent: Intent) {
        try {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (ex: Exception) {
            eventPublisher.onRenderResult(
                GalveZoErrorEvent(
                    exception = ex,
                    adSource = AdCreativeSource(adCreative.view)
                )
            )
        }
    }

    override fun destroy() {
        AdParamsRegistry.removeParams(sessionId)
        super.destroy()
    }

    fun show(context: Context) {
        // The entry must be registered before the launch, or the activity's lookup finds nothing
        // and it finishes at once.
        AdParamsRegistry.putParams(
            fullScreenAdParamId = sessionId,
            fullScreenAdParams = AdActivity.FullScreenAdParams(
                adCreativeModel = adCreativeModel,
                adCreativeEventPublisher = eventPublisher,
                adCreative = adCreative
            )
        )
        val intent: Intent = AdActivity.createIntent(context, sessionId)
        launchActivity(context, intent)

        // When an OM session exists, it is subscribed to the publisher only after the launch
        // request has returned.
        omAdSession?.let {
            eventPublisher.addSubscriber(it)
        }
    }
}
