/*
 * Bridges the AppLovin banner and interstitial loaders into the AdsAdapter callback model.
 * createBanner and createInterstitial first check that the AppLovin SDK is initialized. They then
 * build a config from the frame, parameters and consent map, start the timer, and start a loader
 * whose listener routes to the handle methods. Loaded ads are stored in the ad fields and get
 * listeners that forward clicks, displays, dismissals and display failures to the base class
 * callbacks, while load failures go to bannerDidFail or interstitialDidFail. displayInterstitial
 * needs a stored, ready interstitial, and releaseMemory destroys both ads and drops the loaders
 * before calling the superclass.
 */
package com.zalnelia.bluestack.mediation.applovin

import android.content.Context
import android.os.Handler
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.AdsAdapter
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationBannerAd
import com.zalnelia.bluestack.mediation.MediationBannerAdConfiguration
import com.zalnelia.bluestack.mediation.MediationBannerAdListener
import com.zalnelia.bluestack.mediation.MediationInterstitialAd
import com.zalnelia.bluestack.mediation.MediationInterstitialAdConfiguration
import com.zalnelia.bluestack.mediation.MediationInterstitialAdListener
import com.zalnelia.bluestack.mediation.applovin.banner.AppLovinBannerAd
import com.zalnelia.bluestack.mediation.applovin.banner.AppLovinBannerAdLoader
import com.zalnelia.bluestack.mediation.applovin.interstitial.AppLovinInterstitialAd
import com.zalnelia.bluestack.mediation.applovin.interstitial.AppLovinInterstitialAdLoader
import com.zalnelia.bluestack.mediation.applovin.utils.MediationConfigFactory
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.Frame
import com.zalnelia.bluestack.util.Preference

/**
 * @suppress
 */
class AppLovinAdapter(
    parameters: HashMap<String, String>,
    context: Context,
    handler: Handler,
    timeOut: Int,
) : AdsAdapter(parameters, context, handler, timeOut) {
    /**
     * Loaders are stored once load() has been started, the ad fields are set only in the load
     * callbacks, and releaseMemory clears all four.
     */
    private var bannerAdLoader: AppLovinBannerAdLoader? = null
    private var bannerAd: AppLovinBannerAd? = null
    private var interstitialAdLoader: AppLovinInterstitialAdLoader? = null
    private var interstitialAd: AppLovinInterstitialAd? = null

    /**
     * Replaceable so tests can stub the SDK check; by default it asks AppLovinSdkInitializer.
     */
    @VisibleForTesting
    internal var isSdkInitialized: (Context) -> Boolean =
        { AppLovinSdkInitializer.isSdkInitialized(it) }

    /**
     * Checks if AppLovin SDK is initialized before loading ad
     * @param onError Callback to handle initialization error
     * @return true if SDK is initialized, false otherwise
     */
    private fun canLoadAd(onError: (Exception) -> Unit): Boolean {
        if (isSdkInitialized(mContext)) {
            return true
        }
        // The error goes to the callback synchronously, before the calling create method returns.
        onError(AppLovinSdkInitializer.notInitializedError())
        return false
    }

    private fun handleBannerLoadFailed(e: Exception) {
        DebugLog.d(LOG_TAG, "Banner ad failed to load: ${e.message}")
        bannerDidFail(e)
    }

    private fun handleBannerLoaded(ad: MediationBannerAd) {
        // The loader is expected to hand back an AppLovinBannerAd; any other MediationBannerAd
        // type throws ClassCastException here.
        val appLovinBannerAd = ad as AppLovinBannerAd
        // Only clicks are forwarded for banners.
        appLovinBannerAd.setMediationBannerAdListener(object : MediationBannerAdListener {
            override fun onAdClicked() {
                this@AppLovinAdapter.onAdClicked()
            }
        })
        bannerAd = appLovinBannerAd

        // The height passed to the base class comes from the ad's preferred height, converted to
        // Int.
        bannerDidLoad(appLovinBannerAd.adView, appLovinBannerAd.preferredHeightInDp.toInt())
    }

    private fun handleInterstitialLoadFailed(e: Exception) {
        DebugLog.d(LOG_TAG, "Interstitial ad failed to load: ${e.message}")
        interstitialDidFail(e)
    }

    private fun handleInterstitialLoaded(ad: MediationInterstitialAd) {
        val appLovinInterstitialAd = ad as AppLovinInterstitialAd
        appLovinInterstitialAd.setMediationInterstitialAdListener(object : MediationInterstitialAdListener {
            override fun onAdClicked() {
                this@AppLovinAdapter.onAdClicked()
            }

            override fun onAdDismissed() {
                this@AppLovinAdapter.interstitialDisappear()
            }

            override fun onAdDisplayed() {
                this@AppLovinAdapter.interstitialDidShown()
            }

            // Dropping the reference makes isInterstitialReady return false, so
            // displayInterstitial will not try to show this ad again.
            override fun onAdFailedToDisplay(exception: Exception) {
                this@AppLovinAdapter.interstitialAd = null
                this@AppLovinAdapter.interstitialDidFail(exception)
            }
        })
        interstitialAd = appLovinInterstitialAd
        interstitialDidLoad()
    }

    override fun createBanner(frame: Frame, preference: Preference): Boolean {
        // True is returned even when the SDK is not ready, because the failure has already been
        // reported through handleBannerLoadFailed; the outcome always arrives through callbacks
        // rather than the return value.
        if (!canLoadAd(::handleBannerLoadFailed)) {
            return true
        }

        // Consent preferences are turned into a map with an empty string as the second argument,
        // and the same timeout configures both the loader and the timer.
        val config = MediationConfigFactory.createBannerConfig(
            context = mContext,
            requestedAdSizeWidth = frame.width,
            requestedAdSizeHeight = frame.height,
            parameters = mParameters,
            consentMap = preference.toMap(mContext, ""),
            timeoutMs = mTimeOut,
        )

        // Scheduling before load() guarantees the timer is set before any load callback can run.
        scheduleTimer(mTimeOut)
        val loader = AppLovinBannerAdLoader(
            bannerConfig = config,
            mediationAdLoadListener = object : MediationAdLoadListener<MediationBannerAd> {
                override fun onLoad(mediationAd: MediationBannerAd) {
                    handleBannerLoaded(mediationAd)
                }

                override fun onFailure(exception: Exception) {
                    handleBannerLoadFailed(exception)
                }
            }
        )
        loader.load()
        // The loader is stored only after load() returns, so a callback fired synchronously inside
        // load() runs while bannerAdLoader still holds its previous value.
        bannerAdLoader = loader

        return true
    }

    override fun createInterstitial(preference: Preference, preload: Boolean): Boolean {
        // Same pattern as createBanner: a missing SDK is reported through
        // handleInterstitialLoadFailed and true is still returned.
        if (!canLoadAd(::handleInterstitialLoadFailed)) {
            return true
        }

        // Unlike the banner config, no size is passed for interstitials.
        val config = MediationConfigFactory.createInterstitialConfig(
            context = mContext,
            parameters = mParameters,
            consentMap = preference.toMap(mContext, ""),
            timeoutMs = mTimeOut,
        )

        scheduleTimer(mTimeOut)
        val loader = AppLovinInterstitialAdLoader(
            config = config,
            mediationAdLoadListener = object : MediationAdLoadListener<MediationInterstitialAd> {
                override fun onLoad(mediationAd: MediationInterstitialAd) {
                    handleInterstitialLoaded(mediationAd)
                }

                override fun onFailure(exception: Exception) {
                    handleInterstitialLoadFailed(exception)
                }
            }
        )
        loader.load()
        interstitialAdLoader = loader

        return true
    }

    override fun displayInterstitial(): Boolean {
        val ad = interstitialAd
        // Shows only when an ad is stored and reports ready; otherwise it logs and returns false
        // without calling any failure callback.
        return if (ad != null && isInterstitialReady()) {
            ad.show(mContext)
            true
        } else {
            DebugLog.d(LOG_TAG, "Failed to display interstitial ad - not ready")
            false
        }
    }

    override fun isInterstitialReady(): Boolean {
        // False when no interstitial has loaded, after a display failure, or after releaseMemory.
        return interstitialAd?.isReady ?: false
    }

    override fun releaseMemory() {
        // Each ad is destroyed before its reference is cleared, and the superclass cleanup runs
        // last.
        bannerAd?.destroy()
        bannerAd = null
        bannerAdLoader = null
        interstitialAd?.destroy()
        interstitialAd = null
        interstitialAdLoader = null

        super.releaseMemory()
    }

    companion object {
        private const val LOG_TAG = "AppLovinAdapter"
    }
}
