/*
 * Wraps an AdsFactory to load and show one full-screen ad for a placement. An AdState records
 * progress and is updated by load, show, destroy and the factory's InterstitialListener callbacks.
 * Each load that goes ahead builds a fresh factory from the weakly held Activity and attaches
 * callbacks. The factory then reports load, display, dismissal, click or failure, which become
 * state changes forwarded to the public listener. State normally moves NONE → LOADING → LOADED →
 * DISPLAYING → CLOSED. From CLOSED, show refuses and a new load is needed.
 */
package com.zalnelia.bluestack.interstitial

import android.app.Activity
import com.zalnelia.bluestack.ActivityHolder
import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.error.AlreadyShownInterstitialError
import com.zalnelia.bluestack.listener.InterstitialListener
import com.zalnelia.bluestack.util.DebugLog
import java.lang.ref.WeakReference

/**
 * Interstitial ad implementation that displays full-screen ads.
 *
 * Usage:
 * ```
 * val interstitialAd = InterstitialAd(activity, "interstitial_placement_id")
 * interstitialAd.setInterstitialAdListener(listener)
 * interstitialAd.load()
 * // Wait for onAdLoaded callback
 * if (interstitialAd.isReady) {
 *     interstitialAd.show()
 * }
 * ```
 *
 * @param activity The Activity context
 * @param placementId The interstitial placement ID
 */
public class InterstitialAd(
    activity: Activity,
    private val placementId: String,
) {
    private var interstitialAdListener: InterstitialAdListener? = null
    private var adsFactory: AdsFactory? = null
    private var adState: AdState = AdState.NONE
    /**
     * A weak reference keeps this ad from holding a finished Activity alive; load fails if that
     * Activity was collected.
     */
    private val activityWeakRef: WeakReference<Activity> = ActivityHolder.toWeakReference(activity)

    /** Returns the current ad state */
    public fun getAdState(): AdState = adState

    /**
     * Returns true if the interstitial ad is ready to be displayed.
     */
    public val isReady: Boolean
        get() = adState == AdState.LOADED

    /**
     * Sets the listener for interstitial ad events.
     */
    public fun setInterstitialAdListener(listener: InterstitialAdListener) {
        interstitialAdListener = listener
    }

    /**
     * Loads an interstitial ad.
     *
     * @param options The request options
     */
    public fun load(options: RequestOptions? = null) {
        DebugLog.d(TAG, "load() called for placement: $placementId, currentState: $adState")

        // A repeat load on a loaded ad sends no request and replays onAdLoaded from the existing
        // ad.
        if (adState == AdState.LOADED) {
            DebugLog.d(TAG, "load() skipped for placement: $placementId, an ad is already loaded")
            interstitialAdListener?.onAdLoaded()
            return
        }

        // The second call is dropped silently; the caller hears only from the pending load's
        // callbacks.
        if (adState == AdState.LOADING) {
            DebugLog.d(TAG, "load() ignored for placement: $placementId, a load is already in progress")
            return
        }

        // State turns LOADING before the activity check, so the failure path below must reset it
        // to NONE.
        adState = AdState.LOADING
        // The previous factory, for example one left over after CLOSED, is released before
        // initialize replaces it.
        adsFactory?.releaseMemory()

        val activity = activityWeakRef.get()
        if (activity == null) {
            DebugLog.d(TAG, "load() failed for placement: $placementId, activity reference is null")
            adState = AdState.NONE
            interstitialAdListener?.onAdFailedToLoad(Exception("activity reference is null"))
            return
        }

        initialize(activity)

        // Options are converted with toPreference only when given; both branches pass the same
        // false flag.
        if (options != null) {
            adsFactory?.loadInterstitial(options.toPreference(), false)
        } else {
            adsFactory?.loadInterstitial(false)
        }
    }

    /**
     * Returns the placement ID for this interstitial ad.
     */
    public fun getPlacementId(): String {
        // Returns "" before the first load or after destroy, even though the constructor was given
        // a placementId.
        return adsFactory?.placementId ?: ""
    }

    /**
     * Shows the interstitial ad.
     * Only call this when [isReady] returns true.
     */
    public fun show() {
        DebugLog.d(TAG, "show() called for placement: $placementId, currentState: $adState")

        // DISPLAYING or CLOSED yields AlreadyShownInterstitialError; NONE or LOADING yields "Ad is
        // not ready". For example, calling show twice after one load: the second call sees
        // DISPLAYING.
        if (adState != AdState.DISPLAYING && adState != AdState.CLOSED) {
            if (isReady) {
                // State is set before displayInterstitial so that a failure reported during
                // display is treated as a display failure in interstitialDidFail.
                adState = AdState.DISPLAYING
                adsFactory?.displayInterstitial()
            } else {
                DebugLog.d(TAG, "show() failed for placement: $placementId, ad is not ready, currentState: $adState")
                interstitialAdListener?.onAdFailedToDisplay(Exception("Ad is not ready"))
            }
        } else {
            DebugLog.d(TAG, "show() failed for placement: $placementId, ad has already been shown")
            interstitialAdListener?.onAdFailedToDisplay(AlreadyShownInterstitialError())
        }
    }

    /**
     * Destroys this ad and releases resources.
     * Call this method when you no longer need the ad.
     */
    public fun destroy() {
        DebugLog.d(TAG, "destroy() called for placement: $placementId")
        adsFactory?.releaseMemory()
        adsFactory = null
        interstitialAdListener = null
        adState = AdState.NONE
        // After clearing, a later load fails with "activity reference is null".
        activityWeakRef.clear()
    }

    /**
     * Initializes the AdsFactory for this interstitial ad.
     */
    private fun initialize(activity: Activity) {
        // A new factory is created on every load that passes the state checks, and all callbacks
        // are attached again.
        adsFactory = ActivityHolder.createAdsFactory(activity, placementId)
        adsFactory?.placementId = placementId

        adsFactory?.setInterstitialListener(object : InterstitialListener {
            override fun interstitialDidFail(adsException: Exception) {
                // The same failure callback serves both load and display; the current state
                // decides which public callback fires. Either way, state returns to NONE.
                if (adState == AdState.DISPLAYING) {
                    DebugLog.d(TAG, "Interstitial failed to display for placement: $placementId, error: ${adsException.message}")
                    adState = AdState.NONE
                    interstitialAdListener?.onAdFailedToDisplay(adsException)
                } else {
                    DebugLog.d(TAG, "Interstitial failed to load for placement: $placementId, error: ${adsException.message}")
                    adState = AdState.NONE
                    interstitialAdListener?.onAdFailedToLoad(adsException)
                }
            }

            override fun interstitialDidLoad() {
                DebugLog.d(TAG, "Interstitial loaded for placement: $placementId")
                adState = AdState.LOADED
                interstitialAdListener?.onAdLoaded()
            }

            override fun interstitialDidShown() {
                DebugLog.d(TAG, "Interstitial displayed for placement: $placementId")
                interstitialAdListener?.onAdDisplayed()
            }

            override fun interstitialDisappear() {
                DebugLog.d(TAG, "Interstitial dismissed for placement: $placementId")
                // CLOSED blocks a second show. The factory keeps its reference after
                // releaseMemory, so the next load releases it again before replacing it.
                adState = AdState.CLOSED
                adsFactory?.releaseMemory()
                interstitialAdListener?.onAdDismissed()
            }
        })

        adsFactory?.setClickListener {
            DebugLog.d(TAG, "Interstitial clicked for placement: $placementId")
            interstitialAdListener?.onAdClicked()
        }
    }

    /**
     * These module-internal accessors let other code inject a factory or force a state, skipping
     * the checks in load.
     */
    internal fun getAdsFactory(): AdsFactory? = adsFactory
    internal fun getInterstitialAdListener(): InterstitialAdListener? = interstitialAdListener
    internal fun setAdsFactory(adsFactory: AdsFactory) {
        this.adsFactory = adsFactory
    }
    internal fun setAdState(state: AdState) {
        adState = state
    }

    public companion object {
        private const val TAG = "InterstitialAd"
    }
}
