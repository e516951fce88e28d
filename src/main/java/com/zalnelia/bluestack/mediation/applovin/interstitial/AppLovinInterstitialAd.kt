/*
 * Wraps a loaded MaxInterstitialAd and turns its SDK callbacks into calls on the mediation
 * interstitial listener: hidden becomes dismissed, and clicked, displayed and display-failed pass
 * through with a log line. The listener is null until setMediationInterstitialAdListener is called
 * and is cleared by destroy, so events before registration or after destroy are only logged. show
 * needs an Activity, and isReady lets callers check the SDK state before showing.
 */
package com.zalnelia.bluestack.mediation.applovin.interstitial

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.zalnelia.bluestack.mediation.MediationInterstitialAd
import com.zalnelia.bluestack.mediation.MediationInterstitialAdListener
import com.zalnelia.bluestack.util.DebugLog

internal class AppLovinInterstitialAd(private val maxAd: MaxInterstitialAd) :
    MediationInterstitialAd {
    init {
        // Installed in the constructor; the callbacks read listener, which is declared below, only
        // when events fire after construction is complete.
        maxAd.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {}
            override fun onAdHidden(ad: MaxAd) {
                DebugLog.d("AppLovinMediationInterstitialAd", "Ad hidden")
                listener?.onAdDismissed()
            }

            override fun onAdClicked(ad: MaxAd) {
                DebugLog.d("AppLovinMediationInterstitialAd", "Ad clicked")
                listener?.onAdClicked()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {}

            override fun onAdDisplayed(ad: MaxAd) {
                DebugLog.d("AppLovinMediationInterstitialAd", "Ad displayed")
                listener?.onAdDisplayed()
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                // The SDK error is reported as a plain Exception whose text holds the error code
                // and message.
                val message = "Ad display failed with error code ${error.code}: ${error.message}"
                DebugLog.d("AppLovinMediationInterstitialAd", message)
                listener?.onAdFailedToDisplay(Exception(message))
            }
        })
    }

    val isReady: Boolean
        get() = maxAd.isReady

    private var listener: MediationInterstitialAdListener? = null

    override fun destroy() {
        DebugLog.d("AppLovinMediationInterstitialAd", "Destroying interstitial ad")
        maxAd.destroy()
        listener = null
    }

    override fun setMediationInterstitialAdListener(mediationInterstitialAdListener: MediationInterstitialAdListener) {
        listener = mediationInterstitialAdListener
    }

    override fun show(context: Context) {
        // A context that is not an Activity, such as an application context, is reported as a
        // display failure through the listener, and showAd is not called.
        val activityContext = context as? Activity
        if (activityContext == null) {
            val message = "AppLovin interstitial ads require an Activity context to show"
            DebugLog.d("AppLovinMediationInterstitialAd", message)
            listener?.onAdFailedToDisplay(Exception(message))
            return
        }
        maxAd.showAd(activityContext)
    }

    companion object
}
