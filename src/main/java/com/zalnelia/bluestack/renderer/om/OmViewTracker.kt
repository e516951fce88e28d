package com.zalnelia.bluestack.renderer.om

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import t9.g0_2

internal class OmViewTracker(
    omStaticAd: OmidSession,
    customReference: String?,
    coroutineScope: CoroutineScope = CoroutineScope(g0_2.c()),
) : OmEventHandler(omStaticAd, customReference, coroutineScope) {

    /**
     * Stops the session in a coroutine and returns its Job without waiting.
     */
    fun stopTracking(target: View) = coroutineScope.launch {
        omStaticAd.stopSessionFor(target)
    }
}
