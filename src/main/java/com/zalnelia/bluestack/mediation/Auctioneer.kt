/*
 * Runs an auction by asking every bidder for a bid in parallel on a background scope and reporting
 * the collected proposals to a listener. Each bidder's callback listener is turned into a
 * suspending call that resumes with a success or failure proposal, so a failing bidder becomes a
 * proposal instead of aborting the auction. cancel() cancels the shared scope, which stops running
 * auctions and keeps later runAuction calls from running their body.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.bidding.BidListener
import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.bidding.BidResponse
import com.zalnelia.bluestack.bidding.Bidder
import com.zalnelia.bluestack.bidding.BiddingAd
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class Auctioneer(private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) {

    /**
     * SupervisorJob keeps one failed auction coroutine from cancelling the scope and the other
     * auctions running in it.
     */
    private val scope = CoroutineScope(ioDispatcher + SupervisorJob())
    private val tag = Auctioneer::class.simpleName

    fun cancel() {
        scope.cancel()
    }

    fun runAuction(
        bidRequest: BidRequest,
        auctionListener: AuctionListener,
        bidders: List<Bidder>,
    ) {
        scope.launch {
            try {
                // coroutineScope waits for every bidder request, awaitAll keeps the proposals in
                // the order of the bidders list, and an exception thrown inside any request
                // reaches the catch below as onAuctionError.
                val proposals = coroutineScope {
                    bidders.map { bidder -> async { requestBid(bidder, bidRequest) } }.awaitAll()
                }
                auctionListener.onAuctionComplete(AuctionResult(proposals))
            } catch (e: Exception) {
                auctionListener.onAuctionError(e)
            }
        }
    }

    private suspend fun requestBid(bidder: Bidder, request: BidRequest): BidProposal {
        // The continuation must be resumed exactly once, so a bidder has to call its listener only
        // once per fetchBid; the listener is set before fetchBid so an immediate callback is not
        // lost.
        return suspendCoroutine { continuation ->
            bidder.setListener(object : BidListener {
                override fun onFailure(error: Exception) {
                    DebugLog.e(
                        tag,
                        "Bidder:${bidder::class.simpleName} fails to bid: ${error.message} "
                    )
                    continuation.resume(
                        BidProposal(
                            bidder = bidder,
                            biddingAd = null,
                            response = Result.failure(error)
                        )
                    )
                }

                override fun onSuccess(bidResponse: BidResponse, biddingAd: BiddingAd) {
                    continuation.resume(
                        BidProposal(
                            bidder = bidder,
                            biddingAd = biddingAd,
                            response = Result.success(bidResponse)
                        )
                    )
                }
            })
            bidder.fetchBid(request)
        }
    }
}
