/*
 * A FrameLayout that holds one BannerView filling its whole area and passes each loadAd straight
 * to it. setBannerListener adapts a BannerListener to the view's own listener type, and passing
 * null clears the view's listener.
 */
package banner

import ad.response.AdInfo
import ad.response.AdPlacement
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import sdkerror.SasException

/**
 * The banner as the app's mediation adapter uses it: it shows a [BannerView] whose events reach a
 * [BannerListener].
 */
class SasBanner(context: Context) : FrameLayout(context) {

    interface BannerListener {
        fun onBannerAdLoaded(adInfo: AdInfo)
        fun onBannerAdFailedToLoad(error: SasException)
        fun onBannerAdClicked()
        fun onBannerAdExpanded()
        fun onBannerAdCollapsed()
        fun onBannerAdResized()
        fun onBannerAdClosed()
        fun onBannerAdCompleted()
    }

    /**
     * The view is added in the initializer, stretched to match the parent, so it exists before any
     * loadAd reaches it.
     */
    private val bannerView = BannerView(context).also {
        addView(it, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun loadAd(adPlacement: AdPlacement) = bannerView.loadAd(adPlacement)

    fun setBannerListener(listener: BannerListener?) {
        bannerView.bannerListener = listener?.let {
            object : BannerView.Listener {
                override fun onAdLoaded(adInfo: AdInfo) = it.onBannerAdLoaded(adInfo)
                override fun onAdFailedToLoad(adException: SasException) = it.onBannerAdFailedToLoad(adException)
                override fun onAdClicked() = it.onBannerAdClicked()
                override fun onAdExpanded() = it.onBannerAdExpanded()
                override fun onAdCollapsed() = it.onBannerAdCollapsed()
                override fun onAdResized() = it.onBannerAdResized()
                override fun onAdClosed() = it.onBannerAdClosed()
                /**
                 * BannerListener has no impression callback, so impressions are dropped here;
                 * nothing in this adapter calls onBannerAdCompleted.
                 */
                override fun onAdImpression() {}
            }
        }
    }
}
