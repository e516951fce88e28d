/*
 * A single callback that takes an h_2 event and a current position value.
 */
package sas.video

import R2.h_2

internal interface VideoEventHandler {
    fun trackEvent(videoEvent: h_2, currentPosition: Long)
}
