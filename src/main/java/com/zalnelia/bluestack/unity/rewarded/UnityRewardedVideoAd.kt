/*
 * Wraps a RewardedAd for Unity. create builds the ad through RewardedAdFactory and registers this
 * object as its listener; load and show then drive the ad. Each SDK callback is logged and
 * forwarded to the Unity listener under a Unity-side name, and load and display failures are
 * converted with UnityBlueStackError.from first. Calls made before create or after destroy find no
 * ad and do nothing, except show, which reports an error. After destroy every callback is dropped
 * because the listener is null.
 */
package com.zalnelia.bluestack.unity.rewarded

import android.app.Activity
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.rewarded.Reward
import com.zalnelia.bluestack.rewarded.RewardedAd
import com.zalnelia.bluestack.rewarded.RewardedAdListener
import com.zalnelia.bluestack.unity.UnityBlueStackError
import com.zalnelia.bluestack.util.DebugLog as Logger

class UnityRewardedVideoAd(
    private val unityPlayerActivity: Activity,
    private var unityRewardedAdListener: UnityRewardedAdListener?
) :
    RewardedAdListener {
    val rewardedAd get() = rewardedVideo
    private var mTag = "RewardedAd"
    private var rewardedVideo: RewardedAd? = null

    /**
     * Must run before load, show or isReady can do anything useful, since they all act on the ad
     * built here.
     */
    fun create(placementId: String) {
        Logger.d(mTag, "create: $placementId")
        rewardedVideo = RewardedAdFactory.createRewardedVideoAd(unityPlayerActivity, placementId)
        rewardedVideo?.rewardedAdListener = this
    }

    fun destroy() {
        Logger.d(mTag, "destroy")
        unityRewardedAdListener = null
        rewardedVideo = null
    }

    fun isReady(): Boolean {
        return rewardedVideo != null && rewardedVideo!!.isReady()
    }

    /**
     * Null options fall back to the no-argument load; either path does nothing when no ad exists.
     */
    fun load(options: RequestOptions?) {
        if (options != null) {
            rewardedVideo?.load(options)
        } else {
            load()
        }
    }

    override fun onAdClicked() {
        Logger.d(mTag, "ad clicked")
        unityRewardedAdListener?.onRewardedVideoClicked()
    }

    override fun onAdDismissed() {
        Logger.d(mTag, "ad dismissed")
        unityRewardedAdListener?.onRewardedVideoClosed()
    }

    override fun onAdDisplayed() {
        Logger.d(mTag, "ad displayed")
        unityRewardedAdListener?.onRewardedVideoAppeared()
    }

    override fun onAdFailedToDisplay(exception: Exception) {
        Logger.w(mTag, "failed to display: $exception")
        unityRewardedAdListener?.onAdFailedToDisplay(UnityBlueStackError.from(exception))
    }

    override fun onAdFailedToLoad(exception: Exception) {
        Logger.w(mTag, "load failed: $exception")
        unityRewardedAdListener?.onRewardedVideoError(UnityBlueStackError.from(exception))
    }

    override fun onAdLoaded() {
        Logger.d(mTag, "ad loaded")
        unityRewardedAdListener?.onRewardedVideoLoaded()
    }

    override fun onEarnedReward(reward: Reward?) {
        Logger.i(mTag, "reward earned: ${reward?.amount} ${reward?.type}")
        unityRewardedAdListener?.onUserRewardEarned(reward)
    }

    /**
     * Stores the given ad as it is; unlike create, this does not assign the listener.
     */
    fun setRewardedAd(mAdvertiseRewardedVideo: RewardedAd) {
        rewardedVideo = mAdvertiseRewardedVideo
    }

    fun show() {
        // When the ad is missing or not ready, the failure goes to onRewardedVideoError with code
        // 7 rather than to onAdFailedToDisplay.
        if (rewardedVideo != null && rewardedVideo!!.isReady()) {
            rewardedVideo?.show()
        } else {
            Logger.w(mTag, "not ready on show")
            unityRewardedAdListener?.onRewardedVideoError(UnityBlueStackError(7,
                "Rewarded ad isn't ready"))
        }
    }

    fun load() {
        rewardedVideo?.load()
    }
}
