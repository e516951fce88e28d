/*
 * Adds stopTracking to the event handler. It ends a view's session on the shared scope directly,
 * apart from the AdDismissed event.
 */
package com.zalnelia.bluestack.renderer.om

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class OmViewTracker(
    omStaticAd: OmidSession,
    customReference: String?,
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : OmEventHandler(omStaticAd, customReference, coroutineScope) {

    /**
     * Returns the launched Job, so a caller can wait for the stop to finish or cancel it.
     */
    fun stopTracking(target: View) = coroutineScope.launch {
        omStaticAd.stopSessionFor(target)
    }
}
