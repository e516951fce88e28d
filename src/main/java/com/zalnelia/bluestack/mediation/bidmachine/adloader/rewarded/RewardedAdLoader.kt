/*
 * Loads a BidMachine rewarded ad in two stages: an auction request first, then, once it succeeds,
 * the ad itself. performRequest checks the request type and passes it to requestAd, which stores
 * the request, listens for the auction outcome and starts it; on success loadAd creates a
 * RewardedAd and loads it with the same request. The request and ad fields hold the in-flight
 * objects. On failure they are destroyed, and on success they are cleared without being destroyed
 * and handed to BidMachineRewardedAd. Each outcome ends in notifyLoad or notifyFailure on the base
 * class.
 */
package com.zalnelia.bluestack.mediation.bidmachine.adloader.rewarded

import com.zalnelia.bluestack.error.TimeOutError
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.mediation.MediationRewardedAdConfiguration
import com.zalnelia.bluestack.mediation.bidmachine.BidMachineRewardedAd
import com.zalnelia.bluestack.mediation.bidmachine.adloader.AdRequestBuilder
import com.zalnelia.bluestack.mediation.bidmachine.adloader.BaseAdLoader
import com.zalnelia.bluestack.util.DebugLog
import io.bidmachine.AdFullScreenListener
import io.bidmachine.AdListener
import io.bidmachine.AdRequest
import io.bidmachine.AdRewardedListener
import io.bidmachine.models.AuctionResult
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedRequest
import io.bidmachine.utils.BMError

/**
 * Implementation of [BaseAdLoader] which manages the lifecycle of a
 * rewarded ad.
 * @param config The [MediationRewardedAdConfiguration] containing additional information about
 * a mediated ad request.
 * @param mediationAdLoadListener [MediationAdLoadListener] to notify when the ad request completes
 * @param adRequestFactory The [RewardedAdRequestFactory] instance to generate the server ad request
 */
internal class RewardedAdLoader(
    config: MediationRewardedAdConfiguration,
    mediationAdLoadListener: MediationAdLoadListener<MediationRewardedAd>,
    adRequestFactory: AdRequestBuilder = RewardedAdRequestFactory
) : BaseAdLoader<MediationRewardedAd>(config, mediationAdLoadListener, adRequestFactory) {
    /**
     * The ad being loaded, set only by loadAd; null before the auction succeeds and after any
     * outcome.
     */
    private var ad: RewardedAd? = null
    /**
     * The request in flight, set by requestAd so the failure paths can destroy it.
     */
    private var request: RewardedRequest? = null

    /**
     * Drops both references without destroying them, because on success the objects now belong to
     * the BidMachineRewardedAd wrapper.
     */
    private fun resetFields() {
        request = null
        ad = null
    }

    private fun destroyAd() {
        ad?.destroy()
        ad = null
    }

    private fun destroyRequest() {
        request?.destroy()
        request = null
    }

    private fun loadAd(request: RewardedRequest) {
        ad = RewardedAd(config.context)
        ad?.setListener(object : AdListener<RewardedAd>, AdFullScreenListener<RewardedAd>,
            AdRewardedListener<RewardedAd> {
            // Show-time callbacks are ignored here, since this listener only handles the load
            // outcome.
            override fun onAdImpression(ad: RewardedAd) = Unit

            override fun onAdClicked(ad: RewardedAd) = Unit

            override fun onAdExpired(ad: RewardedAd) = Unit

            override fun onAdShowFailed(ad: RewardedAd, adError: BMError) = Unit

            override fun onAdLoaded(ad: RewardedAd) {
                DebugLog.d(TAG, "Ad loaded successfully")

                // Cleared before notifying so this loader no longer holds the objects it passed on
                // and cannot destroy them later. The request passed next is loadAd's parameter
                // captured by this listener, not the field, so it is still non-null after the
                // reset.
                resetFields()
                notifyLoad(BidMachineRewardedAd(request, ad))
            }

            override fun onAdLoadFailed(ad: RewardedAd, adError: BMError) {
                val errorMsg =
                    "Ad load failed with error code ${adError.code}: ${adError.message}"
                DebugLog.d(TAG, errorMsg)
                // Both the request and the ad are released before reporting the failure, leaving
                // the fields null.
                destroyRequest()
                destroyAd()
                notifyFailure(Exception(errorMsg))
            }

            override fun onAdClosed(ad: RewardedAd, finished: Boolean) = Unit

            override fun onAdRewarded(ad: RewardedAd) = Unit
        })
        // The listener is attached before load so that no load callback is missed.
        ad?.load(request)
    }

    private fun requestAd(request: RewardedRequest) {
        // Kept in the field only so destroyRequest can release it if the auction fails or expires.
        this.request = request
        request.addListener(object : AdRequest.AdRequestListener<RewardedRequest> {
            override fun onRequestSuccess(
                request: RewardedRequest,
                result: AuctionResult
            ) {
                DebugLog.d(TAG, "Ad request succeeded, loading...")
                // Detached after the first outcome so that later events on this request do not
                // reach this loader.
                request.removeListener(this)
                loadAd(request)
            }

            override fun onRequestFailed(request: RewardedRequest, adError: BMError) {
                val errorMsg =
                    "Ad request failed with error code ${adError.code}: ${adError.message}"
                DebugLog.d(TAG, errorMsg)
                request.removeListener(this)
                destroyRequest()
                notifyFailure(Exception(errorMsg))
            }

            // Expiry is reported as a TimeOutError, which lets it be told apart from the generic
            // Exception used for other failures.
            override fun onRequestExpired(request: RewardedRequest) {
                DebugLog.d(TAG, "Ad request timed out")
                request.removeListener(this)
                destroyRequest()
                notifyFailure(TimeOutError("Ad request timed out"))
            }
        })
        // Started only after the listener is registered, so the auction result cannot arrive
        // unobserved.
        request.request(config.context)
    }

    override fun performRequest(request: AdRequest<*, *, *>) {
        // The builder hands over a generic AdRequest. Any other subtype fails at once and leaves
        // both fields untouched.
        if (request !is RewardedRequest) {
            val errorMsg =
                "Expected RewardedRequest, got ${request::class.simpleName}"
            DebugLog.d(TAG, errorMsg)
            notifyFailure(Exception(errorMsg))
        } else {
            DebugLog.d(TAG, "Ad request built, requesting...")
            requestAd(request)
        }
    }

    companion object {
        private const val TAG = "BidMachineRewardedAdLoader"
    }
}
