/*
 * Turns render events into Open Measurement session calls. Each handled event starts its own
 * coroutine on the given scope, which runs on the main dispatcher by default. A sourced creative
 * sets up, starts and marks the session loaded. A viewability event signals an impression, and a
 * dismissal stops the session. Any other event is only logged.
 */
package com.zalnelia.bluestack.renderer.om

import com.zalnelia.bluestack.renderer.AdCreativeEvent
import com.zalnelia.bluestack.renderer.AdDismissed
import com.zalnelia.bluestack.renderer.ExtendedRenderListener
import com.zalnelia.bluestack.renderer.SourcedAdCreative
import com.zalnelia.bluestack.renderer.ViewabilityAdCreative
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * Forwards ad creative events to the OM session.
 */
open class OmEventHandler(
    protected val omStaticAd: OmidSession,
    private val customReference: String?,
    protected val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : ExtendedRenderListener {
    private val TAG = "OMHandler"

    override fun onRenderResult(adCreativeEvent: AdCreativeEvent) {
        DebugLog.d(TAG, "onEvent: ${adCreativeEvent::class.java.simpleName}")
        // Only the three matched event types reach the session. A new AdCreativeEvent subtype
        // falls through to the log branch until a case is added here.
        when (adCreativeEvent) {
            is SourcedAdCreative -> {
                // The four calls share one coroutine, so each waits for the one before it.
                // Initialization and session creation thus come before start, and start comes
                // before the loaded signal.
                coroutineScope.launch {
                    // When the factory builds this handler, customReference is the HTML creative's
                    // contentUrl, or null for any other creative type.
                    omStaticAd.initialization(adCreativeEvent.source.view, customReference)
                    omStaticAd.createSession(adCreativeEvent.source.view)
                    omStaticAd.startSessionFor(adCreativeEvent.source.view)
                    omStaticAd.signalAdLoaded(adCreativeEvent.source.view)
                }
            }
            is ViewabilityAdCreative -> {
                coroutineScope.launch {
                    omStaticAd.signalImpressionFor(adCreativeEvent.source.view)
                }
            }

            is AdDismissed -> {
                coroutineScope.launch {
                    omStaticAd.stopSessionFor(adCreativeEvent.source.view)
                }
            }

            else -> {
                DebugLog.d(TAG, "Unhandled event: $adCreativeEvent")
            }
        }
    }
}
