/*
 * Contract for an interstitial ad view that an activity shows as its content, closes through the
 * listener callback and tears down with destroy().
 */
package com.callara.displaysdk.ad.interstitial

import android.view.View

import lifecycle.AdLifecycleController

interface AdInterstitialView {
    val interstitialView: View
    var adWasClicked: Boolean

    val shouldCloseOnClick: Boolean

    fun show()
    fun destroy()
    fun onAdLifecycleConfigured(adLifecycleController: AdLifecycleController)
    fun reset()
    fun setInterstitialViewHolderListener(listener: InterstitialViewHolderListener?)

    interface InterstitialViewHolderListener {
        fun onInterstitialCloseRequested()
    }
}
