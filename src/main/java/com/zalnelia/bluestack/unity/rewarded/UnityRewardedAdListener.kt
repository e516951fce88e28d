/*
 * Callback contract for rewarded video events sent toward Unity; errors arrive as a nullable
 * UnityBlueStackError and rewards as a nullable Reward, so implementations must handle null.
 */
package com.zalnelia.bluestack.unity.rewarded

import com.zalnelia.bluestack.rewarded.Reward
import com.zalnelia.bluestack.unity.UnityBlueStackError

interface UnityRewardedAdListener {
    fun onRewardedVideoAppeared()
    fun onRewardedVideoClicked()
    fun onRewardedVideoClosed()
    fun onRewardedVideoLoaded()
    fun onRewardedVideoError(error: UnityBlueStackError?)
    fun onAdFailedToDisplay(error: UnityBlueStackError?)
    fun onUserRewardEarned(reward: Reward?)
}
