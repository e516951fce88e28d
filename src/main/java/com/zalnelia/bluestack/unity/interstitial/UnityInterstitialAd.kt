/*
 * Wraps a platform interstitial ad for a Unity-facing caller. create builds the ad for a placement
 * and registers this object as its listener. load and show then drive the ad, and each platform
 * callback is logged and forwarded to the Unity listener under its own name, with exceptions
 * converted by UnityBlueStackError.from. Before create, or after destroy, the ad is null, so load
 * does nothing, isReady returns false and show reports a failure.
 */
package com.zalnelia.bluestack.unity.interstitial

import android.app.Activity
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.interstitial.InterstitialAd
import com.zalnelia.bluestack.interstitial.InterstitialAdListener
import com.zalnelia.bluestack.unity.UnityBlueStackError
import com.zalnelia.bluestack.util.DebugLog as Logger

class UnityInterstitialAd (private val unityPlayerActivity: Activity,
                                private var unityInterstitialAdListener: UnityInterstitialAdListener?
): InterstitialAdListener {

    /**
     * Null until create or setInterstitialAd runs, and again after destroy; every use goes through
     * a safe call.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private var mTag: String = "InterstitialAd"

    fun create(placementId: String) {
        Logger.d(mTag, "create: $placementId")
        // The factory result is nullable; when it is null, no listener is set and the wrapper
        // stays empty.
        mInterstitialAd = InterstitialAdFactory.createInterstitialAd(unityPlayerActivity, placementId)?.also {
            it.setInterstitialAdListener(this@UnityInterstitialAd)
        }
    }

    fun destroy() {
        Logger.d(mTag, "destroy")
        // Once the listener is cleared, callbacks that still reach this object are logged but go
        // nowhere.
        unityInterstitialAdListener = null
        mInterstitialAd = null
    }

    fun getInterstitialAd(): InterstitialAd? {
        return mInterstitialAd
    }

    fun isReady(): Boolean {
        return mInterstitialAd?.isReady ?: false
    }

    fun load(options: RequestOptions?) {
        mInterstitialAd?.load(options)
    }

    override fun onAdClicked() {
        Logger.d(mTag, "ad clicked")
        unityInterstitialAdListener?.onInterstitialClicked()
    }

    override fun onAdDismissed() {
        Logger.d(mTag, "ad dismissed")
        unityInterstitialAdListener?.onInterstitialDisappear()
    }

    override fun onAdDisplayed() {
        Logger.d(mTag, "ad displayed")
        unityInterstitialAdListener?.onInterstitialDidShown()
    }

    override fun onAdFailedToDisplay(exception: Exception) {
        Logger.w(mTag, "failed to display: $exception")
        unityInterstitialAdListener?.onAdFailedToDisplay(UnityBlueStackError.from(exception))
    }

    override fun onAdFailedToLoad(exception: Exception) {
        Logger.w(mTag, "load failed: $exception")
        unityInterstitialAdListener?.onInterstitialDidFail(UnityBlueStackError.from(exception))
    }

    override fun onAdLoaded() {
        Logger.d(mTag, "ad loaded")
        unityInterstitialAdListener?.onInterstitialDidLoaded()
    }

    /**
     * Unlike create, this sets no listener on the given ad.
     */
    fun setInterstitialAd(interstitialAd: InterstitialAd) {
        mInterstitialAd = interstitialAd
    }

    fun show() {
        // A null ad does not equal true, so it takes the failure branch just like an ad that is
        // not ready.
        if (mInterstitialAd?.isReady == true) {
            mInterstitialAd?.show()
        } else {
            Logger.w(mTag, "not ready on show")
            val error = UnityBlueStackError(7, "Interstitial ad isn't ready")
            // A show that is not ready is reported through the load-failure callback, not
            // onAdFailedToDisplay.
            unityInterstitialAdListener?.onInterstitialDidFail(error)
        }
    }

    fun load() {
        this.mInterstitialAd?.load()
    }
}
