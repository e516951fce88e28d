/*
 * Loads one BidMachine banner in two stages for the mediation layer. performRequest checks that
 * the built request is a BannerRequest. requestAd then runs the auction with a one-shot request
 * listener, and on success loadBanner creates a BannerView and loads it with the won request.
 * bannerRequest and bannerView hold the objects in flight so that failure paths can destroy them.
 * On load success both references are cleared, not destroyed, and handed to BidMachineBannerAd
 * through notifyLoad; each failure path destroys what it holds and reports through notifyFailure.
 */
package com.zalnelia.bluestack.mediation.bidmachine.adloader.banner

import com.zalnelia.bluestack.error.TimeOutError
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationBannerAd
import com.zalnelia.bluestack.mediation.MediationBannerAdConfiguration
import com.zalnelia.bluestack.mediation.bidmachine.BidMachineBannerAd
import com.zalnelia.bluestack.mediation.bidmachine.adloader.AdRequestBuilder
import com.zalnelia.bluestack.mediation.bidmachine.adloader.BaseAdLoader
import com.zalnelia.bluestack.util.DebugLog
import io.bidmachine.AdListener
import io.bidmachine.AdRequest
import io.bidmachine.banner.BannerView
import io.bidmachine.banner.BannerRequest
import io.bidmachine.models.AuctionResult
import io.bidmachine.utils.BMError

internal class BannerAdLoader(
    config: MediationBannerAdConfiguration,
    mediationAdLoadListener: MediationAdLoadListener<MediationBannerAd>,
    adRequestFactory: AdRequestBuilder = BannerAdRequestFactory,
    ) : BaseAdLoader<MediationBannerAd>(config, mediationAdLoadListener, adRequestFactory) {

    /**
     * Set by requestAd and kept until load succeeds (cleared) or a request or load failure
     * destroys it.
     */
    private var bannerRequest: BannerRequest? = null
    /**
     * Stays null until the auction succeeds and loadBanner creates the view.
     */
    private var bannerView: BannerView? = null

    private fun handleLoaded(bannerRequest: BannerRequest, ad: BannerView) {
        DebugLog.d(Tag, "Ad loaded successfully")
        // Only drops the fields: the request and view are passed on to the wrapper below, so
        // destroying them here would leave the returned ad unusable.
        clearReferences()
        notifyLoad(BidMachineBannerAd(bannerRequest, ad))
    }

    private fun handleLoadFailed(ad: BannerView, error: BMError) {
        val message = "Ad load failed with error code ${error.code}: ${error.message}"
        DebugLog.d(Tag, message)
        // Both the request and the view are destroyed and nulled before the failure is reported,
        // so nothing from this attempt stays referenced by the loader.
        destroyRequest()
        destroyBanner()
        notifyFailure(Exception(message))
    }

    private fun handleImpression(ad: BannerView) {
        // Ignored by the loader
    }

    private fun handleClicked(ad: BannerView) {
        // Ignored by the loader
    }

    private fun handleExpired(ad: BannerView) {
        // Ignored by the loader
    }

    private fun handleShowFailed(ad: BannerView, error: BMError) {
        // Ignored by the loader
    }

    private fun clearReferences() {
        bannerRequest = null
        bannerView = null
    }

    private fun destroyRequest() {
        bannerRequest?.destroy()
        bannerRequest = null
    }

    private fun destroyBanner() {
        bannerView?.destroy()
        bannerView = null
    }

    private fun requestAd(bannerRequest: BannerRequest) {
        // Stored before request() is called so the failure and timeout callbacks can destroy it
        // through destroyRequest.
        this.bannerRequest = bannerRequest
        bannerRequest.addListener(
            object : AdRequest.AdRequestListener<BannerRequest> {
                override fun onRequestSuccess(request: BannerRequest, info: AuctionResult) {
                    DebugLog.d(Tag, "Ad request succeeded, loading...")
                    // Detaches this listener before moving to the load stage so it no longer
                    // reacts to later events of the same request.
                    request.removeListener(this)
                    loadBanner(request)
                }

                override fun onRequestFailed(
                    request: BannerRequest,
                    bmErrorRequest: BMError
                ) {
                    val message = "Ad request failed with error code ${bmErrorRequest.code}: ${bmErrorRequest.message}"
                    DebugLog.d(Tag, message)
                    request.removeListener(this)
                    // Only the request exists at this stage; no BannerView has been created yet,
                    // so there is nothing else to destroy.
                    destroyRequest()
                    notifyFailure(Exception(message))
                }

                override fun onRequestExpired(request: BannerRequest) {
                    DebugLog.d(Tag, "Ad request timed out")
                    request.removeListener(this)
                    destroyRequest()
                    // A timed-out auction is reported as TimeOutError rather than a plain
                    // Exception, so callers can tell it apart from other failures.
                    notifyFailure(TimeOutError("Ad request timed out"))
                }
            }
        )
        bannerRequest.request(config.context)
    }

    private fun loadBanner(bannerRequest: BannerRequest) {
        // The listener is set inside apply, before load is called below, and routes load results
        // to handleLoaded or handleLoadFailed.
        bannerView = BannerView(config.context).apply {
            setListener(object : AdListener<BannerView> {
                // The request captured here is the one passed to loadBanner; it is paired with the
                // loaded view in the wrapper.
                override fun onAdLoaded(ad: BannerView) = handleLoaded(bannerRequest, ad)
                override fun onAdLoadFailed(ad: BannerView, error: BMError) = handleLoadFailed(ad, error)
                override fun onAdImpression(ad: BannerView) = handleImpression(ad)
                override fun onAdClicked(ad: BannerView) = handleClicked(ad)
                override fun onAdExpired(ad: BannerView) = handleExpired(ad)
                override fun onAdShowFailed(ad: BannerView, error: BMError) = handleShowFailed(ad, error)
            })
        }
        bannerView?.load(bannerRequest)
    }

    override fun performRequest(adRequest: AdRequest<*, *, *>) {
        // Anything other than a BannerRequest, such as a request built by another factory, is
        // reported as a failure, and the method returns without starting an auction.
        val bannerRequest = adRequest.takeIf { it is BannerRequest } as? BannerRequest ?: run {
            val incorrectRequestTypeMessage = "Expected BannerRequest, got ${adRequest::class.simpleName}"
            DebugLog.d(Tag, incorrectRequestTypeMessage)
            notifyFailure(Exception(incorrectRequestTypeMessage))
            return
        }
        DebugLog.d(Tag, "Ad request built, requesting...")
        requestAd(bannerRequest)
    }

    companion object {
        private const val Tag = "BidMachineBannerAdLoader"
    }

}
