/*
 * Carries one bid's ad type, the network's untyped bid object and its CPM.
 */
package com.zalnelia.bluestack.bidding

import androidx.annotation.Keep

@Keep
data class BidResponse(
    val adType: BiddingAdType,
    val networkBidResponse: Any?,
    val cpm: Double
)
