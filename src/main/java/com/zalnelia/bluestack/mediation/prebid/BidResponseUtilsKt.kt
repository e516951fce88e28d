/*
 * Extension functions that map a Prebid BidResponse to the SDK's BidResponse and AdFormat.
 */
package com.zalnelia.bluestack.mediation.prebid

import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.sdk.perf.util.AdFormat
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

fun BidResponse.toBidResponse(bidRequest: BidRequest): com.zalnelia.bluestack.bidding.BidResponse {
    val bid = h()
    // The last argument falls back to 0.0 when h() is null.
    return com.zalnelia.bluestack.bidding.BidResponse(bidRequest.adType, this, bid?.j() ?: .0)
}

fun BidResponse.toAdFormat(): AdFormat {
    return when {
        // The same k() check picks the video branch in AdResponseFactory.
        k() -> AdFormat.VAST
        else -> AdFormat.HTML
    }
}
