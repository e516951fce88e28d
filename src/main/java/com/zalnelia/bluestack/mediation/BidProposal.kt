/*
 * Pairs a bidder with the ad and the success-or-failure response it returned, using value equality
 * over all three fields so proposals can be compared and hashed.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.bidding.BidResponse
import com.zalnelia.bluestack.bidding.Bidder
import com.zalnelia.bluestack.bidding.BiddingAd

class BidProposal(
    private val bidder: Bidder,
    val biddingAd: BiddingAd?,
    val response: Result<BidResponse>,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BidProposal) return false

        if (bidder != other.bidder) return false
        if (biddingAd != other.biddingAd) return false
        if (response != other.response) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bidder.hashCode()
        // Combines the fields with multiplier 31 in the order equals compares them, and a null
        // biddingAd contributes 0.
        result = 31 * result + (biddingAd?.hashCode() ?: 0)
        result = 31 * result + response.hashCode()
        return result
    }

    override fun toString(): String {
        return "BidProposal(bidder=$bidder, biddingAd=$biddingAd, response=$response)"
    }
}
