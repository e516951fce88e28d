/*
 * Manages one placement's app-open ad through a state machine kept in adState. load() builds an
 * AppOpenAdLoader and starts it. The loader's callback either stores the MediationAppOpenAd,
 * attaches an AppOpenAdMediationListener and reports success, or resets the state and reports
 * failure; the loader is released in both cases. show() moves a LOADED ad to DISPLAYING. The
 * mediation listener later marks the ad CLOSED, which lets load() fetch again. destroy() clears
 * the listener, loader, ad and state together.
 */
package com.zalnelia.bluestack.appopen

import android.app.Activity
import androidx.annotation.Keep
import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.adloader.AdLoadRequest
import com.zalnelia.bluestack.adloader.AppOpenAdLoader
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationAppOpenAd
import com.zalnelia.bluestack.util.DebugLog

@Keep
class AppOpenAd(internal val placementId: String) {

    /**
     * Held only while a load is in flight: it is released and nulled on success, on failure and on
     * destroy().
     */
    internal var appOpenAdLoader: AppOpenAdLoader? = null
        private set
    var appOpenAdListener: AppOpenAdListener? = null
    var adState: AdState = AdState.NONE
    /**
     * The setter is internal so AppOpenAdMediationListener, in the same package, can clear the ad
     * after dismissal or a display failure.
     */
    var mediationAppOpenAd: MediationAppOpenAd? = null
        internal set

    companion object {
        private const val TAG = "AppOpenAd"
    }

    val isReady: Boolean
        get() = (adState == AdState.LOADED)

    fun destroy() {
        DebugLog.d(TAG, "destroy() called for placement: $placementId")
        appOpenAdListener = null
        releaseAdLoader()
        mediationAppOpenAd?.destroy()
        mediationAppOpenAd = null
        adState = AdState.NONE
    }

    fun load(activity: Activity, adRequest: RequestOptions? = null) {
        DebugLog.d(TAG, "load() called for placement: $placementId, currentState: $adState")

        // A repeated load() with an ad already in hand re-fires onAdLoaded and fetches nothing, so
        // callers can treat it as a successful load.
        if (adState == AdState.LOADED) {
            DebugLog.d(TAG, "load() skipped for placement: $placementId, an ad is already loaded")
            appOpenAdListener?.onAdLoaded()
            return
        }

        // These states return silently with no listener callback. NONE and CLOSED fall through and
        // start a new load.
        if (adState == AdState.LOADING || adState == AdState.DISPLAYING) {
            DebugLog.d(TAG, "load() ignored for placement: $placementId, currentState: $adState")
            return
        }

        // Set before the loader is created, so a repeated load() call while waiting for the result
        // is dropped by the check above.
        adState = AdState.LOADING
        val request = AdLoadRequest(placementId, adRequest)

        appOpenAdLoader = AppOpenAdLoader.FACTORY.create(
            activity,
            request,
            object : MediationAdLoadListener<MediationAppOpenAd> {
                override fun onLoad(mediationAd: MediationAppOpenAd) {
                    DebugLog.d(TAG, "App-open ad loaded for placement: $placementId")
                    // State becomes LOADED before onAdLoaded fires, so a listener that calls
                    // show() from that callback finds isReady true.
                    adState = AdState.LOADED
                    mediationAppOpenAd = mediationAd
                    mediationAppOpenAd?.setMediationAppOpenAdListener(
                        AppOpenAdMediationListener(this@AppOpenAd)
                    )
                    // Once the mediation ad is held, the loader is no longer needed.
                    releaseAdLoader()
                    appOpenAdListener?.onAdLoaded()
                }

                override fun onFailure(exception: Exception) {
                    DebugLog.d(TAG, "App-open ad failed to load for placement: $placementId, error: ${exception.message}")
                    adState = AdState.NONE
                    releaseAdLoader()
                    appOpenAdListener?.onAdFailedToLoad(exception)
                }
            }
        ).also { it.start() }
    }

    fun show(activity: Activity) {
        DebugLog.d(TAG, "show() called for placement: $placementId, currentState: $adState")

        if (isReady) {
            // Marked DISPLAYING before showing, so load() calls made during display are ignored
            // until the mediation listener closes the ad.
            adState = AdState.DISPLAYING
            mediationAppOpenAd?.show(activity)
        } else {
            DebugLog.d(TAG, "show() failed for placement: $placementId, ad is not ready, currentState: $adState")
            // A show() without a loaded ad is reported through the listener rather than thrown.
            appOpenAdListener?.onAdFailedToDisplay(Exception("Please load an ad first"))
        }
    }

    private fun releaseAdLoader() {
        appOpenAdLoader?.release()
        appOpenAdLoader = null
    }
}
