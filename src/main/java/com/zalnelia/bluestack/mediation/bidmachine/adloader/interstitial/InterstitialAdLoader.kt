/*
 * Loads one BidMachine interstitial for the mediation layer in two stages. First it runs an
 * auction on an InterstitialRequest; once that succeeds, it loads an InterstitialAd with the won
 * request. The two nullable fields track whatever exists at the current stage so that failure
 * paths can destroy it. A successful load clears them and passes both objects to
 * BidMachineInterstitialAd through notifyLoad. A request failure, timeout or load failure destroys
 * them and reports through notifyFailure. performRequest is the entry point and rejects any
 * request that is not an InterstitialRequest.
 */
package com.zalnelia.bluestack.mediation.bidmachine.adloader.interstitial

import com.zalnelia.bluestack.error.TimeOutError
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationInterstitialAd
import com.zalnelia.bluestack.mediation.MediationInterstitialAdConfiguration
import com.zalnelia.bluestack.mediation.bidmachine.BidMachineInterstitialAd
import com.zalnelia.bluestack.mediation.bidmachine.adloader.AdRequestBuilder
import com.zalnelia.bluestack.mediation.bidmachine.adloader.BaseAdLoader
import com.zalnelia.bluestack.util.DebugLog
import io.bidmachine.AdFullScreenListener
import io.bidmachine.AdListener
import io.bidmachine.AdRequest
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.models.AuctionResult
import io.bidmachine.utils.BMError

internal class InterstitialAdLoader(
    config: MediationInterstitialAdConfiguration,
    mediationAdLoadListener: MediationAdLoadListener<MediationInterstitialAd>,
    adRequestFactory: AdRequestBuilder = InterstitialAdRequestFactory,
    ) : BaseAdLoader<MediationInterstitialAd>(config, mediationAdLoadListener, adRequestFactory) {

    /**
     * Assigned by requestAd; reset to null on load success or destroyed on any failure.
     */
    private var interstitialRequest: InterstitialRequest? = null
    /**
     * Created only after a successful auction, so it is null during the request stage.
     */
    private var interstitialAd: InterstitialAd? = null

    private fun handleLoaded(interstitialRequest: InterstitialRequest, ad: InterstitialAd) {
        DebugLog.d(Tag, "Ad loaded successfully")
        // References are dropped without calling destroy because the request and ad now belong to
        // the BidMachineInterstitialAd built on the next line.
        clearReferences()
        notifyLoad(BidMachineInterstitialAd(interstitialRequest, ad))
    }

    private fun handleLoadFailed(ad: InterstitialAd, error: BMError) {
        val message = "Ad load failed with error code ${error.code}: ${error.message}"
        DebugLog.d(Tag, message)
        // Destroys the request first and then the ad, nulling each, before the failure is
        // reported.
        destroyRequest()
        destroyAd()
        notifyFailure(Exception(message))
    }

    private fun handleImpression(ad: InterstitialAd) {
        // Ignored by the loader
    }

    private fun handleShowFailed(ad: InterstitialAd, adError: BMError) {
        // Ignored by the loader
    }

    private fun handleClicked(ad: InterstitialAd) {
        // Ignored by the loader
    }

    private fun handleExpired(ad: InterstitialAd) {
        // Ignored by the loader
    }

    private fun handleClosed(ad: InterstitialAd, isComplete: Boolean) {
        // Ignored by the loader
    }

    private fun clearReferences() {
        interstitialRequest = null
        interstitialAd = null
    }

    private fun destroyRequest() {
        interstitialRequest?.destroy()
        interstitialRequest = null
    }

    private fun destroyAd() {
        interstitialAd?.destroy()
        interstitialAd = null
    }

    private fun requestAd(interstitialRequest: InterstitialRequest) {
        // Keeping the request in the field lets the request callbacks below release it through
        // destroyRequest.
        this.interstitialRequest = interstitialRequest
        interstitialRequest.addListener(
            object : AdRequest.AdRequestListener<InterstitialRequest> {
                override fun onRequestSuccess(request: InterstitialRequest, info: AuctionResult) {
                    DebugLog.d(Tag, "Ad request succeeded, loading...")
                    // Removing this listener before loadAd keeps the request from calling it again
                    // once the load stage begins.
                    request.removeListener(this)
                    loadAd(request)
                }

                override fun onRequestFailed(
                    request: InterstitialRequest,
                    bmErrorRequest: BMError
                ) {
                    val message = "Ad request failed with error code ${bmErrorRequest.code}: ${bmErrorRequest.message}"
                    DebugLog.d(Tag, message)
                    request.removeListener(this)
                    destroyRequest()
                    notifyFailure(Exception(message))
                }

                override fun onRequestExpired(request: InterstitialRequest) {
                    DebugLog.d(Tag, "Ad request timed out")
                    request.removeListener(this)
                    // At this stage only the request needs destroying, since loadAd has not run.
                    destroyRequest()
                    // Timeouts use TimeOutError, while other request failures use a plain
                    // Exception carrying the BMError code and message.
                    notifyFailure(TimeOutError("Ad request timed out"))
                }
            }
        )
        interstitialRequest.request(config.context)
    }

    private fun loadAd(interstitialRequest: InterstitialRequest) {
        interstitialAd = InterstitialAd(config.context).apply {
            // The listener implements both AdListener and AdFullScreenListener, so the full-screen
            // events, including onAdClosed with its completion flag, are routed as well.
            setListener(object : AdListener<InterstitialAd>, AdFullScreenListener<InterstitialAd> {
                // Pairs the request passed into loadAd with the loaded ad for handleLoaded.
                override fun onAdLoaded(ad: InterstitialAd) = handleLoaded(interstitialRequest, ad)
                override fun onAdLoadFailed(ad: InterstitialAd, error: BMError) = handleLoadFailed(ad, error)
                override fun onAdImpression(ad: InterstitialAd) = handleImpression(ad)
                override fun onAdShowFailed(ad: InterstitialAd, error: BMError) = handleShowFailed(ad, error)
                override fun onAdClicked(ad: InterstitialAd) = handleClicked(ad)
                override fun onAdExpired(ad: InterstitialAd) = handleExpired(ad)
                override fun onAdClosed(ad: InterstitialAd, bl: Boolean) = handleClosed(ad, bl)
            })
        }
        interstitialAd?.load(interstitialRequest)
    }

    override fun performRequest(adRequest: AdRequest<*, *, *>) {
        // A request of any other type is logged and reported through notifyFailure, and the method
        // returns before requestAd, so no auction runs.
        val interstitialRequest = adRequest.takeIf { it is InterstitialRequest } as? InterstitialRequest ?: run {
            val incorrectRequestTypeMessage = "Expected InterstitialRequest, got ${adRequest::class.simpleName}"
            DebugLog.d(Tag, incorrectRequestTypeMessage)
            notifyFailure(Exception(incorrectRequestTypeMessage))
            return
        }
        DebugLog.d(Tag, "Ad request built, requesting...")
        requestAd(interstitialRequest)
    }

    companion object {
        private const val Tag = "BidMachineInterstitialAdLoader"
    }

}
