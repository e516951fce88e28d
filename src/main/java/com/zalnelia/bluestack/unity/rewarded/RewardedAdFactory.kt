package com.zalnelia.bluestack.unity.rewarded

import android.app.Activity
import com.zalnelia.bluestack.rewarded.RewardedAd

object RewardedAdFactory {

    /**
     * Every call returns a new RewardedAd bound to the given activity.
     */
    fun createRewardedVideoAd(activity: Activity, placementId: String): RewardedAd {
        return RewardedAd(activity, placementId)
    }
}
