/*
 * Implements the SDK's Bidder interface on Prebid mediation ad units for banner and interstitial
 * requests. fetchBid validates the request and parses its params into a PrebidBundleParser. It
 * then passes stored-request JSON to TargetingParams and builds the matching ad unit with a
 * delegate. It fetches demand only if PrebidMobile.q() is true. The delegate validates Prebid's
 * response and hands the listener an SDK BidResponse with a renderer ad. Problems found on the way
 * go to listener.onFailure.
 */
package com.zalnelia.bluestack.mediation.prebid

import android.content.Context
import androidx.annotation.Keep
import com.zalnelia.bluestack.bidding.BidListener
import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.bidding.Bidder
import com.zalnelia.bluestack.bidding.BiddingAdType
import com.zalnelia.bluestack.mediation.prebid.bidding.PrebidErrorType
import com.zalnelia.bluestack.mediation.prebid.config.PrebidBundleParser
import com.zalnelia.bluestack.mediation.prebid.renderer.OnSuccessMediationDelegate
import com.zalnelia.bluestack.mediation.prebid.renderer.PrebidBiddingBannerAd
import com.zalnelia.bluestack.mediation.prebid.renderer.PrebidBiddingInterstitialAd
import com.zalnelia.bluestack.mediation.prebid.validator.BidResponseValidator
import com.zalnelia.bluestack.mediation.prebid.validator.RequestValidator
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder
import java.util.EnumSet
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.TargetingParams
import org.prebid.mobile.api.data.AdUnitFormat
import org.prebid.mobile.api.data.FetchDemandResult
import org.prebid.mobile.api.mediation.MediationBannerAdUnit
import org.prebid.mobile.api.mediation.MediationInterstitialAdUnit
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

@Keep
class PrebidBidder(private val context: Context) : Bidder {

    /**
     * Every callback uses a safe call, so nothing is reported while this is null.
     */
    private var listener: BidListener? = null

    /**
     * processSuccessfulBid uses !! on this, so it must be non-null by the time a bid succeeds.
     */
    private var requestBuilder: RequestBuilder? = null
    /**
     * initAdUnit assigns only the unit that matches the request's adType.
     */
    private var bannerAdUnit: MediationBannerAdUnit? = null

    private var interstitialAdUnit: MediationInterstitialAdUnit? = null
    /**
     * Rebuilt on each fetchBid and captures that call's request.
     */
    private var bidderMediationDelegate: OnSuccessMediationDelegate? = null

    private var configHandler: PrebidBundleParser? = null


    private val TAG = PrebidBidder::class.java.simpleName

    private fun fetchDemand(request: BidRequest) {
        when (request.adType) {
            BiddingAdType.BANNER -> {
                // With no unit, nothing is fetched and the listener is never told.
                bannerAdUnit?.b { result ->
                    if (result == FetchDemandResult.SUCCESS) {
                        // Only the banner path calls j() after success. An interstitial success
                        // leads to no further call here.
                        bannerAdUnit?.j()
                    } else {
                        listener?.onFailure(Exception("Prebid fetchDemand: ${result.name}"))
                    }
                }
            }

            BiddingAdType.INTERSTITIAL -> {
                interstitialAdUnit?.b { result ->
                    if (result != FetchDemandResult.SUCCESS) {
                        listener?.onFailure(Exception("Prebid fetchDemand: ${result.name}"))
                    }
                }
            }

            else -> {
                // initAdUnit builds no unit for these types, so they fail here.
                listener?.onFailure(Exception("Unsupported ad type: ${request.adType}"))
            }
        }
    }

    /**
     * Callbacks that arrive after this find a null listener and report nothing.
     */
    override fun destroy() {
        listener = null
        bannerAdUnit = null
        interstitialAdUnit = null
        bidderMediationDelegate = null
        configHandler = null
    }

    /**
     * An invalid request returns before any field changes. configHandler must be set before
     * setupTargeting and initAdUnit, which read it, and the unit must exist before fetchDemand
     * uses it.
     */
    override fun fetchBid(bidRequest: BidRequest) {
        // Validate the bid request
        val validationResult = RequestValidator().validate(bidRequest)
        if (!validationResult.isValid) {
            listener?.onFailure(Exception(validationResult.message()))
            return
        }

        // Parse the bid request parameters
        configHandler = PrebidBundleParser(bidRequest.params)
        requestBuilder = configHandler?.requestBuilder

        // Setup targeting parameters
        setupTargeting()

        // Initialize ad unit based on format
        initAdUnit(bidRequest)

        // When this is false, the ad unit has already been built but demand is never fetched.
        if (PrebidMobile.q()) {
            fetchDemand(bidRequest)
        } else {
            listener?.onFailure(PrebidErrorType.SDK_INITIALIZATION_FAILED.toException())
        }
    }

    private fun initAdUnit(request: BidRequest) {
        // Runs when Prebid reports a bid. A response that fails validation never reaches
        // processSuccessfulBid.
        bidderMediationDelegate = OnSuccessMediationDelegate { prebidResponse ->
            // Validate the prebid response before processing
            val responseValidation = BidResponseValidator().validate(prebidResponse)
            when {
                !responseValidation.isValid -> {
                    listener?.onFailure(Exception(responseValidation.message()))
                }

                else -> {
                    // Processing the successful response
                    processSuccessfulBid(request, prebidResponse)
                }
            }
        }

        when (request.adType) {
            BiddingAdType.BANNER -> {
                // The same size goes into the unit and into the JSON passed to g().
                val adSize = configHandler?.adSize
                bannerAdUnit = MediationBannerAdUnit(
                    context,
                    request.placementId,
                    adSize,
                    bidderMediationDelegate
                ).also { unit ->
                    unit.g(
                        configHandler?.buildDisplayManagerJson(
                            BiddingAdType.BANNER,
                            adSize
                        ))
                }
            }

            BiddingAdType.INTERSTITIAL -> {
                interstitialAdUnit = MediationInterstitialAdUnit(
                    context,
                    request.placementId,
                    EnumSet.of(AdUnitFormat.BANNER),
                    bidderMediationDelegate
                ).also { unit ->
                    unit.g(configHandler?.buildDisplayManagerJson(BiddingAdType.INTERSTITIAL))
                }
            }

            else -> Unit
        }
    }//fun initAdUnit(request: BidRequest) ends

    private fun processSuccessfulBid(request: BidRequest, prebidResponse: BidResponse) {
        // toBidResponse takes its ad type from the request and uses 0.0 when h() is null.
        val baseResponse = prebidResponse.toBidResponse(request)
        when (request.adType) {
            BiddingAdType.BANNER -> listener?.onSuccess(
                baseResponse,
                PrebidBiddingBannerAd(context, requestBuilder!!)
            )

            BiddingAdType.INTERSTITIAL -> listener?.onSuccess(
                baseResponse,
                PrebidBiddingInterstitialAd(context, requestBuilder!!)
            )

            else -> listener?.onFailure(Exception("Invalid prebid type: ${request.adType.name}"))
        }
    }

    private fun setupTargeting() {
        // Passes null when configHandler is null.
        TargetingParams.r(configHandler?.buildStoredRequestJson())
    }

    override fun getListener(): BidListener? {
        return listener
    }

    /**
     * Pending callbacks read this field when they fire, so replacing it during a fetch sends the
     * outcome to the new listener.
     */
    override fun setListener(listener: BidListener?) {
        this.listener = listener
    }

}
