/*
 * Builds the header bidder list for mediation: a single PrebidBidder bound to the caller's
 * context.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import com.zalnelia.bluestack.bidding.Bidder
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.mediation.prebid.PrebidBidder

internal class BidderFactory{
    companion object {
        @JvmStatic
        fun createBidders(context: Context, adServer: AdServer): List<Bidder> {
            return listOf( PrebidBidder(context = context)) // only use prebid as header bidder
        }
    }
}
