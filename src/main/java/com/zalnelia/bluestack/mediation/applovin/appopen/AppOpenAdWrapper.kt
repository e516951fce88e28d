/*
 * Adapts a loaded MAX app open ad to the SDK's app open ad interface. On creation it replaces the
 * ad's listener with one that logs each display, hide, click and display-failure event and
 * forwards it to the current SDK listener. Load callbacks are ignored because the ad is already
 * loaded. Events that arrive before a listener is set, or after destroy, are dropped.
 */
package com.zalnelia.bluestack.mediation.applovin.appopen

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.zalnelia.bluestack.mediation.MediationAppOpenAd
import com.zalnelia.bluestack.mediation.MediationAppOpenAdListener
import com.zalnelia.bluestack.util.DebugLog

/**
 * App open ad wrapper.
 *
 * Wrapper converting MAX ad to [MediationAppOpenAd] object.
 *
 * @param [ad] current app open ad
 */
internal class AppOpenAdWrapper(private val ad: MaxAppOpenAd) : MediationAppOpenAd {

    companion object {
        private const val LOG_TAG = "AppLovinMediationAppOpenAd"
    }

    /**
     * Null until setMediationAppOpenAdListener is called and again after destroy; each forward
     * uses a safe call, so a null listener just skips it.
     */
    private var listener: MediationAppOpenAdListener? = null
    init {
        ad.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            }

            override fun onAdDisplayed(ad: MaxAd) {
                DebugLog.d(LOG_TAG, "Ad displayed")
                listener?.onAdDisplayed()
            }

            override fun onAdHidden(ad: MaxAd) {
                DebugLog.d(LOG_TAG, "Ad hidden")
                // MAX's hidden event is reported to the SDK as a dismissal.
                listener?.onAdDismissed()
            }

            override fun onAdClicked(ad: MaxAd) {
                DebugLog.d(LOG_TAG, "Ad clicked")
                listener?.onAdClicked()
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                // For example, error code 5 with message "x" gives "Ad display failed with error
                // code 5: x".
                val errorMessage = "Ad display failed with error code ${error.code}: ${error.message}"

                DebugLog.d(LOG_TAG, errorMessage)
                listener?.onAdFailedToDisplay(Exception(errorMessage))
            }
        })
    }

    override fun destroy() {
        DebugLog.d(LOG_TAG
            , "Destroying app open ad")

        ad.destroy()
        // Cleared so that any event the MAX ad still delivers after destroy reaches no SDK
        // listener.
        listener = null
    }

    override fun setMediationAppOpenAdListener(mediationAppOpenAdListener: MediationAppOpenAdListener) {
        listener = mediationAppOpenAdListener
    }

    override fun show(context: Context) {
        // Shows through MAX directly; results come back only through the listener set in init.
        ad.showAd()
    }
}
