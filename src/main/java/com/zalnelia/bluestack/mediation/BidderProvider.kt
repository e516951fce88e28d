/*
 * Supplies the bidders for an ad server by returning a one-element list holding a PrebidBidder
 * built from the context.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import com.zalnelia.bluestack.bidding.Bidder
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.mediation.prebid.PrebidBidder

class BidderProvider {

    companion object {

        fun createBidders(context: Context, adServer: AdServer): List<Bidder> {
            val bidders: List<Bidder> = listOf(PrebidBidder(context))
            return bidders
        }
    }
}
