/*
 * Provides a FrameLayout that hosts a banner produced by an AdsFactory, which it gets from
 * ActivityHolder for its context. Each constructor registers banner, refresh and click callbacks
 * on the factory. These callbacks update adState, swap the ad view into this layout and forward
 * events to BannerViewListener. load() sends the placement and size frame to the factory.
 * destroy() frees the factory, after which every factory call is skipped through safe calls.
 */
package com.zalnelia.bluestack.banner

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.zalnelia.bluestack.ActivityHolder
import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.listener.BannerListener
import com.zalnelia.bluestack.listener.RefreshListener
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.Frame
import com.zalnelia.bluestack.util.Size

class BannerView : FrameLayout {
    /**
     * Null when ActivityHolder yields no factory for this context, or after destroy(). Every use
     * is a safe call, so the view then does nothing.
     */
    var adsFactory: AdsFactory? = null
        private set
    var placementId: String = ""
    var adSize: BannerAdSize = BannerAdSize.BANNER
    /**
     * Changes only through load(), the banner callbacks and destroy(), and moves between NONE,
     * LOADING and LOADED.
     */
    var adState: AdState = AdState.NONE
        private set
    var bannerViewListener: BannerViewListener? = null

    companion object {
        private const val TAG = "BannerView"
    }

    constructor(context: Context) : super(context) {
        adsFactory = ActivityHolder.factoryFor(this.context)
        adsFactory?.setBannerListener(object : BannerListener {
            override fun bannerDidLoad(adView: View, preferredHeightDP: Int) {
                DebugLog.d(TAG, "Banner loaded for placement: $placementId, preferredHeightDP: $preferredHeightDP")
                adState = AdState.LOADED
                // Clears old children so a newly delivered banner replaces the previous ad view
                // instead of stacking beside it.
                this@BannerView.removeAllViews()
                val params =
                    LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                        // The ad keeps its own size and sits bottom-centre inside this layout.
                        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    }
                this@BannerView.addView(adView, params)
                bannerViewListener?.onAdLoad(preferredHeightDP)
            }

            override fun bannerDidFail(adsException: Exception) {
                DebugLog.d(TAG, "Banner failed to load for placement: $placementId, error: ${adsException.message}")
                // Returning to NONE lets a later load() retry, because only LOADING blocks it.
                adState = AdState.NONE
                bannerViewListener?.onAdFailToLoad(adsException)
            }

            override fun bannerResize(frame: Frame) {
                DebugLog.d(TAG, "Banner resized for placement: $placementId, size: ${frame.width}x${frame.height}")
                // Converts the internal Frame into the public Size type for the listener.
                bannerViewListener?.onResize(Size(frame.width, frame.height))
            }
        })

        adsFactory?.setRefreshListener(object : RefreshListener {
            // Refresh results go to the listener only and leave adState unchanged.
            override fun onRefreshSucceed() {
                DebugLog.d(TAG, "Banner refreshed for placement: $placementId")
                bannerViewListener?.onAdRefresh()
            }

            override fun onRefreshFailed(refreshException: Exception) {
                DebugLog.d(TAG, "Banner failed to refresh for placement: $placementId, error: ${refreshException.message}")
                bannerViewListener?.onAdFailToRefresh(refreshException)
            }
        })

        adsFactory?.setClickListener {
            DebugLog.d(TAG, "Banner clicked for placement: $placementId")
            bannerViewListener?.onAdClick()
        }

        super.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Registers the same callbacks as the Context-only constructor, so any change to one set must
     * be mirrored in the other.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        adsFactory = ActivityHolder.factoryFor(this.context)
        adsFactory?.setBannerListener(object : BannerListener {
            override fun bannerDidLoad(adView: View, preferredHeightDP: Int) {
                DebugLog.d(TAG, "Banner loaded for placement: $placementId, preferredHeightDP: $preferredHeightDP")
                adState = AdState.LOADED
                this@BannerView.removeAllViews()
                val params =
                    LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    }
                this@BannerView.addView(adView, params)
                bannerViewListener?.onAdLoad(preferredHeightDP)
            }

            override fun bannerDidFail(adsException: Exception) {
                DebugLog.d(TAG, "Banner failed to load for placement: $placementId, error: ${adsException.message}")
                adState = AdState.NONE
                bannerViewListener?.onAdFailToLoad(adsException)
            }

            override fun bannerResize(frame: Frame) {
                DebugLog.d(TAG, "Banner resized for placement: $placementId, size: ${frame.width}x${frame.height}")
                bannerViewListener?.onResize(Size(frame.width, frame.height))
            }
        })

        adsFactory?.setRefreshListener(object : RefreshListener {
            override fun onRefreshSucceed() {
                DebugLog.d(TAG, "Banner refreshed for placement: $placementId")
                bannerViewListener?.onAdRefresh()
            }

            override fun onRefreshFailed(refreshException: Exception) {
                DebugLog.d(TAG, "Banner failed to refresh for placement: $placementId, error: ${refreshException.message}")
                bannerViewListener?.onAdFailToRefresh(refreshException)
            }
        })

        adsFactory?.setClickListener {
            DebugLog.d(TAG, "Banner clicked for placement: $placementId")
            bannerViewListener?.onAdClick()
        }

        super.setBackgroundColor(Color.TRANSPARENT)
        // Read after setup. A missing placementId becomes "", which load() rejects, and a missing
        // or unknown adSize becomes BANNER. Both stay public vars, so code may override them
        // before load().
        placementId = BannerAttributeReader.getPlacementId(attrs)
        adSize = BannerAttributeReader.getAdSize(attrs)
    }

    // Use to destroy the object when the AdView is no longer needed.
    fun destroy() {
        DebugLog.d(TAG, "destroy() called for placement: $placementId")
        // The factory is released, then dropped, so later load() and refresh calls reach nothing.
        adsFactory?.releaseMemory()
        adsFactory = null
        // Cleared so callbacks that arrive late have no one to notify.
        bannerViewListener = null
        adState = AdState.NONE
    }

    // Use to load a banner ad with the specified adSize and placementId configuration.
    // Use optional 'requestOptions' when there are specific parameters related to the current ad to be loaded.
    fun load(requestOptions: RequestOptions? = null) {
        DebugLog.d(TAG, "load() called for placement: $placementId, adSize: $adSize, currentState: $adState")

        // Only an in-flight load blocks. A LOADED view may load again, and the new banner replaces
        // the old one in bannerDidLoad.
        if (adState == AdState.LOADING) {
            DebugLog.d(TAG, "load() ignored for placement: $placementId, a load is already in progress")
            return
        }

        // An empty placement is reported through the listener and adState stays as it was.
        if (placementId.isEmpty()) {
            DebugLog.d(TAG, "load() failed, placement id is empty")
            bannerViewListener?.onAdFailToLoad(Exception("AdUnit id can't be empty"))
            return
        }

        adState = AdState.LOADING
        // The placement is pushed on every load, so a placementId changed between loads takes
        // effect.
        adsFactory?.setPlacementId(placementId)
        // With null requestOptions, null is passed as the preference argument.
        adsFactory?.loadBanner(adSize.toFrame(), requestOptions?.toPreference())
    }

    // This function can be used to enable auto refresh of banner ads.
    fun startAutoRefresh() {
        DebugLog.d(TAG, "startAutoRefresh() called for placement: $placementId")
        // Refresh results arrive through the RefreshListener set in the constructor.
        adsFactory?.toggleRefresh(true)
    }

    // This function can be used to stop auto refresh banner ads.
    fun stopAutoRefresh() {
        DebugLog.d(TAG, "stopAutoRefresh() called for placement: $placementId")
        adsFactory?.toggleRefresh(false)
    }

}
