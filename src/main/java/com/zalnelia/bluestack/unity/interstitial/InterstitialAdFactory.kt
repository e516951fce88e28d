package com.zalnelia.bluestack.unity.interstitial

import android.app.Activity
import com.zalnelia.bluestack.interstitial.InterstitialAd

object InterstitialAdFactory {

    /**
     * Every call returns a new InterstitialAd bound to the given activity.
     */
    fun createInterstitialAd(activity: Activity, placementId: String): InterstitialAd {
        return InterstitialAd(activity, placementId)
    }
}
