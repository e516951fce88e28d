/*
 * Connects the AdsAdapter base class to BidMachine banner and interstitial loaders. createBanner
 * and createInterstitial build a config from the server parameters, the preference map and the
 * timeout, start the base-class timer, and start a loader whose listener sends success or failure
 * to the private handle methods. Those handlers cast the loaded ad to the BidMachine wrapper and
 * attach a listener that forwards its events to the base-class callbacks. They then keep the ad in
 * a field, which displayInterstitial, isInterstitialReady and releaseMemory read later.
 */
package com.zalnelia.bluestack.mediation.bidmachine

import android.content.Context
import android.os.Handler

import com.zalnelia.bluestack.AdsAdapter
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationBannerAd
import com.zalnelia.bluestack.mediation.MediationBannerAdListener
import com.zalnelia.bluestack.mediation.MediationInterstitialAd
import com.zalnelia.bluestack.mediation.MediationInterstitialAdListener
import com.zalnelia.bluestack.mediation.bidmachine.adloader.banner.BannerAdLoader
import com.zalnelia.bluestack.mediation.bidmachine.adloader.interstitial.InterstitialAdLoader
import com.zalnelia.bluestack.mediation.bidmachine.utils.BidMachineConfigFactory
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.Frame
import com.zalnelia.bluestack.util.Preference

class BidMachineAdapter(
    parameters: HashMap<String, String>,
    context: Context,
    handler: Handler,
    timeOut: Int
) : AdsAdapter(parameters, context, handler, timeOut) {
    /**
     * Holds the one interstitial that is loaded now; null means displayInterstitial returns false
     * and isInterstitialReady reports not ready.
     */
    private var interstitialAd: BidMachineInterstitialAd? = null
    private var bannerAd: BidMachineBannerAd? = null

    /**
     * The loaders are kept here until releaseMemory clears them; load results reach the handlers
     * through each listener object, not through these fields.
     */
    private var interstitialAdLoader: InterstitialAdLoader? = null
    private var bannerAdLoader: BannerAdLoader? = null

    override fun createBanner(frame: Frame, preference: Preference): Boolean {

        // The banner size comes from the frame, and the per-request parameters come from the
        // preference map; both go into the same config as the server parameters.
        val config = BidMachineConfigFactory.createBannerConfig(
            context = mContext,
            width = frame.width,
            height = frame.height,
            parameters = mParameters,
            localParams = preference.toMap(mContext, ""),
            timeout = mTimeOut
        )

        // The timer starts before load is called, so the timeout window also covers the time the
        // load call takes.
        scheduleTimer(mTimeOut)
        val loader = BannerAdLoader(config, object : MediationAdLoadListener<MediationBannerAd> {
            override fun onLoad(mediationAd: MediationBannerAd) {
                handleBannerLoaded(mediationAd)
            }
            override fun onFailure(exception: Exception) {
                handleBannerLoadFailed(exception)
            }
        })
        // createBanner returns true as soon as loading starts; a later failure is reported through
        // bannerDidFail.
        loader.load()
        bannerAdLoader = loader
        return true
    }

    override fun createInterstitial(preference: Preference, preload: Boolean): Boolean {
        val config = BidMachineConfigFactory.createInterstitialConfig(
            context = mContext,
            parameters = mParameters,
            localParams = preference.toMap(mContext, ""),
            timeout = mTimeOut
        )
        scheduleTimer(mTimeOut)
        val loader = InterstitialAdLoader(
            config,
            object : MediationAdLoadListener<MediationInterstitialAd> {
                override fun onLoad(mediationAd: MediationInterstitialAd) {
                    handleInterstitialLoaded(mediationAd)
                }
                override fun onFailure(exception: Exception) {
                    handleInterstitialLoadFailed(exception)
                }
            })

        loader.load()
        interstitialAdLoader = loader
        return true
    }

    private fun handleInterstitialLoadFailed(exception: Exception) {
        interstitialDidFail(exception)
    }

    private fun handleInterstitialLoaded(mediationInterstitialAd: MediationInterstitialAd) {
        // This cast expects InterstitialAdLoader to deliver a BidMachineInterstitialAd; any other
        // MediationInterstitialAd would throw ClassCastException.
        val ad: BidMachineInterstitialAd = mediationInterstitialAd as BidMachineInterstitialAd
        ad.setMediationInterstitialAdListener(
            object :
                MediationInterstitialAdListener {
                override fun onAdDisplayed() {
                    interstitialDidShown()
                }

                // The failed ad is destroyed and cleared, so isInterstitialReady and
                // displayInterstitial both report not ready until a new load succeeds.
                override fun onAdFailedToDisplay(exception: Exception) {
                    interstitialAd?.destroy()
                    interstitialAd = null
                    interstitialDidFail(exception)
                }

                override fun onAdDismissed() {
                    interstitialDisappear()
                }

                override fun onAdClicked() {
                    this@BidMachineAdapter.onAdClicked()
                }
            })
        // The listener is attached before the ad is stored and interstitialDidLoad is called, so
        // callbacks that happen after the base class is notified are not lost. Any previously held
        // interstitial is destroyed before it is replaced.
        interstitialAd?.destroy()
        interstitialAd = ad

        interstitialDidLoad()
    }

    private fun handleBannerLoadFailed(exception: Exception) {
        bannerDidFail(exception)
    }

    private fun handleBannerLoaded(mediationBannerAd: MediationBannerAd) {
        val ad: BidMachineBannerAd = mediationBannerAd as BidMachineBannerAd
        ad.setMediationBannerAdListener(object : MediationBannerAdListener {
            override fun onAdClicked() {
                this@BidMachineAdapter.onAdClicked()
            }
        })
        // The old banner is destroyed only after bannerDidLoad has been given the new view, so a
        // view is present throughout the swap.
        val previousBannerAd = this.bannerAd
        this.bannerAd = ad
        // toInt truncates the height, so a preferred height of 50.7 dp is passed on as 50.
        bannerDidLoad(ad.adView, ad.preferredHeightInDp.toInt())
        previousBannerAd?.destroy()
    }


    override fun displayInterstitial(): Boolean {
        // When no interstitial is held, run logs the problem and returns false from
        // displayInterstitial at once.
        val ad: BidMachineInterstitialAd = interstitialAd ?: run {
            DebugLog.d(LOG_TAG, "Failed to display interstitial ad - not ready")
            return false
        }
        // show is called without first checking isReady; callers are expected to check readiness
        // through isInterstitialReady.
        ad.show(mContext)

        return true
    }

    override fun isInterstitialReady(): Boolean {
        // Comparing with true turns a null ad into false instead of null.
        return interstitialAd?.isReady() == true
    }

    /**
     * Both ads are destroyed and every reference is cleared before the base class releases its own
     * state.
     */
    override fun releaseMemory() {
        interstitialAd?.destroy()
        interstitialAd = null
        interstitialAdLoader = null

        bannerAd?.destroy()
        bannerAd = null
        bannerAdLoader = null

        super.releaseMemory()
    }

    companion object {
        private const val LOG_TAG = "BidMachineAdapter"
    }
}
