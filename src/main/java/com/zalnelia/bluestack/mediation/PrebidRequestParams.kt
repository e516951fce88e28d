/*
 * Holds the ids parsed from the ad server params, plus a frame size whose fields are null when no
 * frame was given.
 */
package com.zalnelia.bluestack.mediation

data class PrebidRequestParams(
    val requestId: String,
    val impressionId: String,
    val publisherId: String,
    val frameHeight: Int?,
    val frameWidth: Int?,
) {
    override fun toString(): String {
        return "PrebidRequest(requestId=$requestId, impressionId=$impressionId, publisherId=$publisherId, frameHeight=$frameHeight, frameWidth=$frameWidth)"
    }
}
