package com.zalnelia.bluestack.rewarded

import android.app.Activity
import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.ActivityHolder
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.adloader.AdLoadRequest
import com.zalnelia.bluestack.adloader.RewardedAdLoader
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.util.DebugLog

/**
 * A class representing a rewarded ad, responsible for handling the ad lifecycle, including 
 * loading, showing, and managing ad state.
 *
 * @property activity The [Activity] associated with this rewarded ad, used for context in loading and showing the ad.
 * @property placementId The placement ID of the rewarded ad.
 */
class RewardedAd(activity: Activity, val placementId: String) {

    /**
     * Listener for rewarded ad events. Set this to listen for ad load, display, dismissal, and 
     * reward events.
     */
    var rewardedAdListener: RewardedAdListener? = null

    /**
     * The current state of the ad, representing its lifecycle stage (e.g., NONE, LOADING, LOADED, DISPLAYING).
     */
    var adState: AdState = AdState.NONE

    /**
     * Holds the currently loaded rewarded ad. `null` if no ad is loaded.
     */
    var mediationRewardedAd: MediationRewardedAd? = null
        /**
         * Writable internally so RewardedAdMediationListener can destroy and clear it after
         * dismissal.
         */
        internal set

    /**
     * get() can return null, so load() and show() both check it before use.
     */
    private val activityWeakRef = ActivityHolder.wrap(activity)
    internal var rewardedAdLoader: RewardedAdLoader? = null
        private set

    /**
     * Checks if an ad load request can be initiated based on the current ad state.
     * If the ad is already loaded, it notifies the listener.
     * @return `true` if a new ad request can be made; `false` otherwise.
     */
    private fun canLoadAd(): Boolean {
        // Only NONE and CLOSED fall through to true, so a dismissed ad can be loaded again on the
        // same instance.
        return when (adState) {
            AdState.LOADED -> {
                // A repeated load() on a loaded ad still gets onAdLoaded, without another request.
                rewardedAdListener?.onAdLoaded()
                false
            }
            AdState.LOADING -> {
                DebugLog.d(TAG, "A rewarded ad load request is already in progress")
                false
            }
            AdState.DISPLAYING -> {
                DebugLog.d(TAG, "A rewarded ad is already being displayed")
                false
            }
            else -> true
        }
    }

    /**
     * Releases the current ad loader if one exists and clears the reference to it.
     */
    private fun releaseAdLoader() {
        rewardedAdLoader?.cancel()
        rewardedAdLoader = null
    }

    /**
     * Requests a rewarded ad with specified options, using the provided activity context.
     *
     * @param activity The [Activity] context required for ad loading.
     * @param options Optional [RequestOptions] for customizing the ad request.
     */
    private fun requestAd(activity: Activity, options: RequestOptions? = null) {
        val adLoader = RewardedAdLoader.create(
            activity,
            AdLoadRequest(placementId, options),
            object : MediationAdLoadListener<MediationRewardedAd> {
                override fun onLoad(mediationAd: MediationRewardedAd) {
                    DebugLog.d(TAG, "Rewarded ad loaded for placement: $placementId")
                    adState = AdState.LOADED
                    // The mediation listener is attached before any public callback fires, so
                    // display and reward events are routed from the start.
                    mediationRewardedAd = mediationAd.apply {
                        setMediationRewardedAdListener(RewardedAdMediationListener(this@RewardedAd))
                    }

                    // The loader is no longer needed once the ad is held; cancelling and dropping
                    // it frees the request.
                    releaseAdLoader()
                    rewardedAdListener?.onAdLoaded()
                }

                override fun onFailure(exception: Exception) {
                    DebugLog.d(TAG, "Rewarded ad failed to load for placement: $placementId, error: ${exception.message}")
                    // Resetting to NONE lets a later load() retry immediately.
                    adState = AdState.NONE
                    releaseAdLoader()
                    rewardedAdListener?.onAdFailedToLoad(exception)
                }
            }
        )
        adLoader.start()
        rewardedAdLoader = adLoader
    }

    /**
     * Destroys the rewarded ad and releases any resources. 
     *
     * Calling this method will reset `rewardedAdListener` and set the ad state to `NONE`, 
     * indicating that the ad is no longer in use.
     */
    fun destroy() {
        DebugLog.d(TAG, "destroy() called for placement: $placementId")
        // The listener is cleared first so nothing cancelled or destroyed below can reach the app.
        rewardedAdListener = null
        releaseAdLoader()
        mediationRewardedAd?.destroy()
        mediationRewardedAd = null
        // NONE makes this instance loadable again, provided the activity reference is still
        // available.
        adState = AdState.NONE
    }

    /**
     * Checks if the rewarded ad is ready to be shown.
     * @return `true` if the ad is loaded and ready for display; `false` otherwise.
     */
    fun isReady(): Boolean = adState == AdState.LOADED

    /**
     * Loads a rewarded ad with the given options if the ad is not already loaded, loading, or displayed.
     *
     * @param options Optional [RequestOptions] for customizing the ad request.
     */
    fun load(options: RequestOptions? = null) {
        DebugLog.d(TAG, "load() called for placement: $placementId, currentState: $adState")
        if (!canLoadAd()) return
        adState = AdState.LOADING
        val activity = activityWeakRef.get()
        if (activity == null) {
            rewardedAdListener?.onAdFailedToLoad(
                Exception("activity reference is null, please create a new instance of RewardedAd")
            )
            return
        }
        requestAd(activity, options)
    }

    /**
     * Shows the rewarded ad if it is loaded and ready. If the ad is not ready, or if the activity
     * reference is lost, triggers an appropriate failure callback.
     *
     */
    fun show() {
        DebugLog.d(TAG, "show() called for placement: $placementId, currentState: $adState")
        if (!isReady()) {
            DebugLog.d(TAG, "show() failed for placement: $placementId, ad is not ready, currentState: $adState")
            rewardedAdListener?.onAdFailedToDisplay(Exception("Ad is not ready"))
            return
        }
        
        val activity = activityWeakRef.get() 
        if (activity == null) {
            rewardedAdListener?.onAdFailedToDisplay(
                Exception("activity reference is null, please create a new instance of RewardedAd")
            )
            return
        }

        // Setting DISPLAYING before showing makes load() and show() refuse to act while the ad is
        // on screen; the mediation listener moves the state to CLOSED on dismissal.
        adState = AdState.DISPLAYING
        mediationRewardedAd?.show(activity)
    }

    companion object {
        const val TAG = "RewardedAd"
    }
}
