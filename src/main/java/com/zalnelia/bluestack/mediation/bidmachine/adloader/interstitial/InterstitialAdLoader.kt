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

/**
 * Runs one interstitial load in two stages: the bid request, then the ad load. On success both
 * objects go to a BidMachineInterstitialAd. On failure the loader destroys them and reports
 * through notifyFailure.
 */
internal class InterstitialAdLoader(
    config: MediationInterstitialAdConfiguration,
    mediationAdLoadListener: MediationAdLoadListener<MediationInterstitialAd>,
    adRequestFactory: AdRequestBuilder = InterstitialAdRequestFactory,
    ) : BaseAdLoader<MediationInterstitialAd>(config, mediationAdLoadListener, adRequestFactory) {

    /**
     * These are set only while a load is in flight, so the failure paths can destroy them.
     */
    private var interstitialRequest: e6.c? = null
    private var interstitialAd: e6.a_2? = null

    private fun handleLoaded(interstitialRequest: e6.c, ad: e6.a_2) {
        DebugLog.d(Tag, "Ad loaded successfully")
        // The references are dropped without destroying anything, because the request and the ad
        // now belong to the returned BidMachineInterstitialAd.
        clearReferences()
        notifyLoad(BidMachineInterstitialAd(interstitialRequest, ad))
    }

    private fun handleLoadFailed(ad: e6.a_2, error: w8.a_2) {
        val message = "Ad load failed with error code ${error.e()}: ${error.g()}"
        DebugLog.d(Tag, message)
        // Both are destroyed before the failure is reported, since the loader is their only holder
        // at this point.
        destroyRequest()
        destroyAd()
        notifyFailure(Exception(message))
    }

    private fun handleImpression(ad: e6.a_2) {
        // Ignored by the loader
    }

    private fun handleShowFailed(ad: e6.a_2, adError: w8.a_2) {
        // Ignored by the loader
    }

    private fun handleClicked(ad: e6.a_2) {
        // Ignored by the loader
    }

    private fun handleExpired(ad: e6.a_2) {
        // Ignored by the loader
    }

    private fun handleClosed(ad: e6.a_2, isComplete: Boolean) {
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

    private fun requestAd(interstitialRequest: e6.c) {
        this.interstitialRequest = interstitialRequest
        // The listener is registered before request() starts. Each callback removes it first, so
        // this loader acts on a single outcome per request.
        interstitialRequest.addListener(
            object : AdRequest.AdRequestListener<e6.c> {
                override fun onRequestSuccess(request: e6.c, info: r7.c) {
                    DebugLog.d(Tag, "Ad request succeeded, loading...")
                    request.removeListener(this)
                    loadAd(request)
                }

                override fun onRequestFailed(
                    request: e6.c,
                    bmErrorRequest: w8.a_2
                ) {
                    val message = "Ad request failed with error code ${bmErrorRequest.e()}: ${bmErrorRequest.g()}"
                    DebugLog.d(Tag, message)
                    request.removeListener(this)
                    destroyRequest()
                    notifyFailure(Exception(message))
                }

                override fun onRequestExpired(request: e6.c) {
                    DebugLog.d(Tag, "Ad request timed out")
                    request.removeListener(this)
                    destroyRequest()
                    // Expiry is reported as TimeOutError rather than a plain Exception, so callers
                    // can tell a timeout from other request failures.
                    notifyFailure(TimeOutError("Ad request timed out"))
                }
            }
        )
        interstitialRequest.request(config.context)
    }

    private fun loadAd(interstitialRequest: e6.c) {
        interstitialAd = e6.a_2(config.context).apply {
            // One object implements both AdListener and AdFullScreenListener, so a single
            // setListener call also receives onAdClosed. It is set before load() is called.
            setListener(object : AdListener<e6.a_2>, AdFullScreenListener<e6.a_2> {
                // The interstitialRequest captured here is the one handed to the ad on success.
                override fun onAdLoaded(ad: e6.a_2) = handleLoaded(interstitialRequest, ad)
                override fun onAdLoadFailed(ad: e6.a_2, error: w8.a_2) = handleLoadFailed(ad, error)
                override fun onAdImpression(ad: e6.a_2) = handleImpression(ad)
                override fun onAdShowFailed(ad: e6.a_2, error: w8.a_2) = handleShowFailed(ad, error)
                override fun onAdClicked(ad: e6.a_2) = handleClicked(ad)
                override fun onAdExpired(ad: e6.a_2) = handleExpired(ad)
                override fun onAdClosed(ad: e6.a_2, bl: Boolean) = handleClosed(ad, bl)
            })
        }
        interstitialAd?.load(interstitialRequest)
    }

    override fun performRequest(adRequest: AdRequest<*, *, *>) {
        // A request of any other type is reported as a failure and ends the call here instead of
        // throwing.
        val interstitialRequest = adRequest.takeIf { it is e6.c } as? e6.c ?: run {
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
