/*
 * Builds an AppLovin banner view for the base loader and starts loading it. The requested width
 * and height pick a MaxAdFormat, AdViewFactory creates the view, and a listener reports the load
 * result back through succeed or onError. On success, the same view is wrapped in AppLovinBannerAd
 * together with the loaded ad's height.
 */
package com.zalnelia.bluestack.mediation.applovin.banner

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationBannerAd
import com.zalnelia.bluestack.mediation.MediationBannerAdConfiguration
import com.zalnelia.bluestack.mediation.applovin.AdViewFactory
import com.zalnelia.bluestack.mediation.applovin.BaseAdLoader
import com.zalnelia.bluestack.mediation.applovin.utils.Scheduler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class AppLovinBannerAdLoader(
    private val bannerConfig: MediationBannerAdConfiguration,
    mediationAdLoadListener: MediationAdLoadListener<MediationBannerAd>,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    scheduler: Scheduler = Scheduler.create()
) : BaseAdLoader<MediationBannerAd, MaxAdView>(
    bannerConfig, mediationAdLoadListener, mainDispatcher, scheduler
) {

    override fun getLogTag() = "AppLovinBannerAdLoader"

    override fun destroyAd(ad: MaxAdView) = ad.destroy()

    override fun createAd(adUnitId: String): MaxAdView {
        // Exact sizes map directly, so 300x250 gives MREC and 728x90 gives LEADER; any other size
        // is chosen by width alone, giving LEADER when it is at least the leader width and BANNER
        // otherwise.
        val maxAdFormat = AdFormatResolver.resolveFormat(
            bannerConfig.adWidth,
            bannerConfig.adHeight,
        )

        val adView = AdViewFactory.createAdView(adUnitId, maxAdFormat)

        // The listener is attached before loadAd so that the load result is never raised with no
        // listener set. Only load success and failure are handled here, and the display and click
        // callbacks are left to AppLovinBannerAd.
        adView.setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                succeed(AppLovinBannerAd(adView, ad.size.height))
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) = onError(error)
            override fun onAdDisplayed(ad: MaxAd) {}
            override fun onAdHidden(ad: MaxAd) {}
            override fun onAdClicked(ad: MaxAd) {}
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
            override fun onAdExpanded(ad: MaxAd) {}
            override fun onAdCollapsed(ad: MaxAd) {}
        })

        adView.loadAd()

        // The view is returned while it is still loading, and the outcome arrives later through
        // the listener above.
        return adView
    }

    companion object
}
