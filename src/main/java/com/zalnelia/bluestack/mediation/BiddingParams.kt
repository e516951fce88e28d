/*
 * Holds the param map keys that the validator requires for Prebid.
 */
package com.zalnelia.bluestack.mediation

internal object BiddingParams {
    const val PREBID_REQUEST: String = "request"
    const val PREBID_IMPRESSION: String = "impression"
}
