/*
 * Wraps an already loaded MaxAdView as a mediation banner: the view is handed out as-is for
 * display, the height reported at load time becomes the preferred height, and clicks are forwarded
 * to the registered mediation listener. The listener field starts as null and is set only by
 * setMediationBannerAdListener, so clicks that arrive before registration or after destroy are
 * only logged. destroy tears down the SDK view and drops the listener.
 */
package com.zalnelia.bluestack.mediation.applovin.banner

import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.zalnelia.bluestack.mediation.MediationBannerAd
import com.zalnelia.bluestack.mediation.MediationBannerAdListener
import com.zalnelia.bluestack.util.DebugLog

internal class AppLovinBannerAd(private val maxAdView: MaxAdView, private val preferredHeight: Int) :
    MediationBannerAd {
    init {
        // Runs in the constructor on the view the loader passes in, and reads listener, which is
        // declared below, only when events fire after construction; only the click and
        // display-failure callbacks do anything here.
        maxAdView.setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd) {}
            override fun onAdDisplayed(ad: MaxAd) {}
            override fun onAdClicked(ad: MaxAd) {
                DebugLog.d("AppLovinMediationBannerAd", "Ad clicked")
                listener?.onAdClicked()
            }
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {}
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                DebugLog.d("AppLovinMediationBannerAd", "Ad display failed with error code ${error.code}: ${error.message}")
            }

            override fun onAdExpanded(ad: MaxAd) {}
            override fun onAdCollapsed(ad: MaxAd) {}

            override fun onAdHidden(ad: MaxAd) {}
        })
    }

    private var listener: MediationBannerAdListener? = null

    override fun getAdView(): View = maxAdView

    /**
     * The height is passed through unchanged, so a loaded ad of height 50 gives 50.0.
     */
    override fun getPreferredHeightInDp(): Float = preferredHeight.toFloat()

    override fun destroy() {
        DebugLog.d("AppLovinMediationBannerAd", "Destroying banner ad")
        maxAdView.destroy()
        listener = null
    }

    override fun setMediationBannerAdListener(mediationBannerAdListener: MediationBannerAdListener) {
        listener = mediationBannerAdListener
    }

    companion object
}
