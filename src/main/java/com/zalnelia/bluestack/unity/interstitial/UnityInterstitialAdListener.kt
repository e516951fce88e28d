/*
 * Receives the interstitial wrapper's callbacks; load failures and show-not-ready failures share
 * onInterstitialDidFail, while display failures use onAdFailedToDisplay.
 */
package com.zalnelia.bluestack.unity.interstitial

import com.zalnelia.bluestack.unity.UnityBlueStackError

interface UnityInterstitialAdListener {
    fun onInterstitialDidShown()
    fun onInterstitialDisappear()
    fun onInterstitialClicked()
    fun onInterstitialDidFail(error: UnityBlueStackError)
    fun onInterstitialDidLoaded()
    fun onAdFailedToDisplay(error: UnityBlueStackError)
}
