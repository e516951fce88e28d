package com.zalnelia.bluestack.rewarded;

import com.zalnelia.bluestack.FullScreenAdListener;

/**
 * What an app hears of its rewarded ad: loads, display events and the reward.
 */
public interface RewardedAdListener extends FullScreenAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(Exception exception);

    void onEarnedReward(Reward reward);
}
