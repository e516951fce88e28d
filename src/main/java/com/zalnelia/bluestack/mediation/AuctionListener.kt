/*
 * Callback through which an auction reports its result or a failure.
 */
package com.zalnelia.bluestack.mediation

import androidx.annotation.Keep

@Keep
interface AuctionListener {
    fun onAuctionComplete(auctionResult: AuctionResult)
    fun onAuctionError(exception: Exception)
}
