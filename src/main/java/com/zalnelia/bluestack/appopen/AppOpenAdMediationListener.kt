/*
 * Relays display events from the mediation ad to the public listener of the owning AppOpenAd,
 * logging each one. Dismissal and display failure both end the ad: state becomes CLOSED and the
 * mediation ad is destroyed and cleared. isReady is then false, and the next load() requests a
 * fresh ad.
 */
package com.zalnelia.bluestack.appopen

import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.mediation.MediationAppOpenAdListener
import com.zalnelia.bluestack.util.DebugLog

internal class AppOpenAdMediationListener(private val appOpenAd: AppOpenAd) : MediationAppOpenAdListener {

    override fun onAdDisplayed() {
        DebugLog.d("AppOpenAd", "App-open ad displayed for placement: ${appOpenAd.placementId}")
        appOpenAd.appOpenAdListener?.onAdDisplayed()
    }

    override fun onAdClicked() {
        DebugLog.d("AppOpenAd", "App-open ad clicked for placement: ${appOpenAd.placementId}")
        appOpenAd.appOpenAdListener?.onAdClicked()
    }

    override fun onAdDismissed() {
        DebugLog.d("AppOpenAd", "App-open ad dismissed for placement: ${appOpenAd.placementId}")
        // State and ad are cleared before the listener is notified, so a listener that calls
        // load() from onAdDismissed starts a new load instead of being ignored as DISPLAYING.
        appOpenAd.adState = AdState.CLOSED
        appOpenAd.mediationAppOpenAd?.destroy()
        appOpenAd.mediationAppOpenAd = null
        appOpenAd.appOpenAdListener?.onAdDismissed()
    }

    override fun onAdFailedToDisplay(exception: Exception) {
        DebugLog.d("AppOpenAd", "App-open ad failed to display for placement: ${appOpenAd.placementId}, error: ${exception.message}")
        // Same teardown as dismissal, so a failed display never leaves the wrapper stuck in
        // DISPLAYING.
        appOpenAd.adState = AdState.CLOSED
        appOpenAd.mediationAppOpenAd?.destroy()
        appOpenAd.mediationAppOpenAd = null
        appOpenAd.appOpenAdListener?.onAdFailedToDisplay(exception)
    }
}
