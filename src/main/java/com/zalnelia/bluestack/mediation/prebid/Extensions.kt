/*
 * Converts between the bidding module's types and Prebid's types. An ad type selects a Prebid ad
 * format. A Prebid bid response is wrapped with its request's ad type and its winning price, or
 * classed as VAST or HTML by its video flag.
 */
package com.zalnelia.bluestack.mediation.prebid

import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.bidding.BidResponse
import com.zalnelia.bluestack.bidding.BiddingAdType

import org.prebid.mobile.api.data.AdFormat
import org.prebid.mobile.rendering.bidding.data.bid.Bid

fun BiddingAdType.toAdFormat(): AdFormat {
    return when (this) {
        BiddingAdType.BANNER -> AdFormat.BANNER
        BiddingAdType.INTERSTITIAL -> AdFormat.INTERSTITIAL
        // Rewarded ads are requested from Prebid as VAST video.
        BiddingAdType.REWARDED -> AdFormat.VAST
    }
}
fun org.prebid.mobile.rendering.bidding.data.bid.BidResponse.toBSBidResponse(
    bidRequest: BidRequest,
): BidResponse {
    val winningBid: Bid? = this.winningBid
    return BidResponse(
        bidRequest.adType,
        this,
        winningBid?.price ?: 0.0,
    )
}

fun org.prebid.mobile.rendering.bidding.data.bid.BidResponse.toBSAdFormat(
): com.zalnelia.bluestack.sdk.perf.util.AdFormat {
    return when (this.isVideo) {
        true -> com.zalnelia.bluestack.sdk.perf.util.AdFormat.VAST
        false -> com.zalnelia.bluestack.sdk.perf.util.AdFormat.HTML
    }
}
