/*
 * Runs an in-app header-bidding auction for one ad server and loads the winning bid as a banner or
 * interstitial, reporting through the AdsAdapter callbacks. createBanner or createInterstitial
 * records the ad type, builds a bid request and passes it to the Auctioneer, with this class as
 * listener. onAuctionComplete takes the winner and loads its ad with the inner listeners attached.
 * Those listeners forward load, click, display and failure events. biddingAdType decides whether a
 * failure goes to the banner or the interstitial path. releaseMemory clears per-request state and
 * cancels the auctioneer.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import android.os.Handler
import com.zalnelia.bluestack.AdsAdapter
import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.bidding.Bidder
import com.zalnelia.bluestack.bidding.BiddingAd
import com.zalnelia.bluestack.bidding.BiddingAdType
import com.zalnelia.bluestack.bidding.BiddingBannerAd
import com.zalnelia.bluestack.bidding.BiddingBannerAdListener
import com.zalnelia.bluestack.bidding.BiddingInterstitialAd
import com.zalnelia.bluestack.bidding.BiddingInterstitialAdListener
import com.zalnelia.bluestack.bidding.FullScreenBiddingAdListener
import com.zalnelia.bluestack.bidding.FullScreenPresentableBiddingAd
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.Frame
import com.zalnelia.bluestack.util.Preference
import com.zalnelia.bluestack.validator.ValidationResult

internal class InAppHeaderBiddingAdapter(
    private val adServer: AdServer,
    context: Context,
    handler: Handler,
    toast: Int
) :
    AdsAdapter(HashMap(adServer.params), context, handler, toast), AuctionListener {

    /**
     * Set only when an interstitial finishes loading, not when it wins the auction.
     */
    private var biddingInterstitialAd: BiddingInterstitialAd? = null
    /**
     * Set by the last create call; while null (before any request or after releaseMemory), errors
     * go to the interstitial failure path.
     */
    private var biddingAdType: BiddingAdType? = null
    private var winningBidProposal: BidProposal? = null
    /**
     * Kept so the banner listener can pass the frame height to bannerDidLoad.
     */
    private var mFrame: Frame? = null
    private var bidders: List<Bidder> = emptyList()
    private var isInterstitialReady = false
    /**
     * Computed once when the adapter is built, so an invalid server makes each create call fail
     * straight away.
     */
    private var adServerValidationResult: ValidationResult = AdServerValidator().validate(adServer)
    private val auctioneer = Auctioneer()

    init {
        // An empty list makes performAuction report 'No bidder found' instead of running an
        // auction.
        bidders = BidderProvider.createBidders(context, adServer)
    }

    /**
     * Failures here are reported synchronously, so the failure callback can arrive before the
     * create method returns true.
     */
    private fun performAuction(request: BidRequest) {
        if (bidders.isEmpty()) {
            sendError(Exception("No bidder found"))
            return
        }
        if (!adServerValidationResult.isValid) {
            sendError(Exception(adServerValidationResult.message()))
            return
        }
        auctioneer.runAuction(request, this, bidders)
    }

    /**
     * The exception may be null, because interstitial load failures pass theirs through unchanged.
     */
    private fun sendError(exception: Exception?) {
        if (biddingAdType === BiddingAdType.BANNER) {
            bannerDidFail(exception)
        } else {
            interstitialDidFail(exception)
        }
    }

    override fun createBanner(frame: Frame, preference: Preference): Boolean {
        biddingAdType = BiddingAdType.BANNER
        mFrame = frame
        // The method still returns true; the failure is signalled only through bannerDidFail.
        if (!adServerValidationResult.isValid) {
            sendError(Exception(adServerValidationResult.message()))
            return true
        }
        performAuction(BidRequestFactory.createBannerRequest(mContext, preference, adServer, frame))
        return true
    }

    override fun createInterstitial(preference: Preference, cache: Boolean): Boolean {
        biddingAdType = BiddingAdType.INTERSTITIAL
        if (!adServerValidationResult.isValid) {
            sendError(Exception(adServerValidationResult.message()))
            return true
        }
        // Cleared before the new auction so the previously loaded interstitial can't be shown
        // while this request runs.
        isInterstitialReady = false
        performAuction(BidRequestFactory.createInterstitialRequest(mContext, preference, adServer))
        return true
    }

    override fun displayInterstitial(): Boolean {
        // Needs both a stored ad and the ready flag; clearing the flag after show means one load
        // gives one display.
        biddingInterstitialAd?.let {
            if (isInterstitialReady) {
                biddingInterstitialAd?.show()
                isInterstitialReady = false
                return true
            }
        }
        return false
    }

    override fun isInterstitialReady(): Boolean {
        return isInterstitialReady
    }

    /**
     * Checks run in order (no bids, no winner, no bid in the winner's response), and the first
     * that applies sends one error and stops.
     */
    override fun onAuctionComplete(auctionResult: AuctionResult) {
        if (!auctionResult.hasBids()) {
            sendError(Exception(auctionResult.describeErrors()))
            return
        }
        winningBidProposal = auctionResult.getWinner()
        val winner: BidProposal = winningBidProposal ?: run {
            sendError(Exception("No winner found"))
            return
        }
        var biddingAd: BiddingAd? = winner.biddingAd
        var bid = winningBidProposal?.response?.getOrNull()
        bid ?: run {
            sendError(Exception("No response found"))
            return
        }

        // Only interstitial and banner bidding ads are loaded; any other ad type is left unloaded
        // and nothing is reported.
        if (biddingAd is BiddingInterstitialAd) {
            biddingAd = biddingAd as BiddingInterstitialAd
            biddingAd.setListener(InterstitialAdListener())
            biddingAd.setFullScreenListener(FullScreenAdListener())
            biddingAd.loadAd(bid)
        } else if (biddingAd is BiddingBannerAd) {
            biddingAd = biddingAd as BiddingBannerAd
            biddingAd.setBannerAdListener(BannerAdListener())
            biddingAd.loadAd(bid)
        }
    }

    override fun onAuctionError(exception: Exception) {
        sendError(exception)
    }

    /**
     * Bidders and the validation result are left as they are; only per-request state and the
     * running auction are cleared.
     */
    override fun releaseMemory() {
        biddingAdType = null
        isInterstitialReady = false
        if (biddingInterstitialAd != null) {
            biddingInterstitialAd!!.destroy()
        }
        biddingInterstitialAd = null
        winningBidProposal = null
        mFrame = null
        auctioneer.cancel()
    }

    private inner class BannerAdListener : BiddingBannerAdListener {
        override fun onAdClick(biddingBannerAd: BiddingBannerAd) {
            DebugLog.d(TAG, "Banner Click")
            onAdClicked()
        }
        override fun onAdFailToLoad(biddingBannerAd: BiddingBannerAd, error: Exception) {
            DebugLog.e(TAG, "Banner Fail To Load with error: " + error.message)
            sendError(error)
        }
        override fun onAdLoad(biddingBannerAd: BiddingBannerAd) {
            DebugLog.d(TAG, "Banner Load")
            // Without a frame, for example after releaseMemory, the load is only logged and
            // bannerDidLoad is not called.
            if (mFrame != null) {
                val height = mFrame!!.height
                DebugLog.d(TAG, "Banner Loaded with height $height")
                bannerDidLoad(biddingBannerAd.bannerView, height)
            }
        }
    }

    private inner class InterstitialAdListener : BiddingInterstitialAdListener {
        override fun onAdLoaded(biddingInterstitialAd: BiddingInterstitialAd) {
            DebugLog.d(TAG, "Interstitial onLoadAd")
            // The ad is stored here, not at auction time, so displayInterstitial only sees an ad
            // that has finished loading.
            this@InAppHeaderBiddingAdapter.biddingInterstitialAd = biddingInterstitialAd
            isInterstitialReady = true
            mInterstitialListener.interstitialDidLoad()
        }

        override fun onAdFailedToLoad(biddingInterstitialAd: BiddingInterstitialAd, exception: Exception?) {
            DebugLog.e(TAG, "Interstitial onFailToLoadAd with error: " + exception?.message)
            sendError(exception)
        }

        override fun onAdClicked(biddingInterstitialAd: BiddingInterstitialAd) {
            DebugLog.d(TAG, "Interstitial Clicked")
            this@InAppHeaderBiddingAdapter.onAdClicked()
        }
    }

    private inner class FullScreenAdListener : FullScreenBiddingAdListener {
        override fun onAdDisplayed(fullScreenBiddingAd: FullScreenPresentableBiddingAd) {
            interstitialDidShown()
        }

        /**
         * Sent through sendError, so a display failure reaches interstitialDidFail whenever the
         * type is interstitial.
         */
        override fun onAdFailedToDisplay(fullScreenBiddingAd: FullScreenPresentableBiddingAd, exception: Exception) {
            sendError(exception)
        }

        override fun onAdDismissed(fullScreenBiddingAd: FullScreenPresentableBiddingAd) {
            interstitialDisappear()
        }
    }
}
