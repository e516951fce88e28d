/*
 * Rewarded video callbacks for load, appearance, click, close and errors; onUserRewardEarned
 * carries the VideoReward granted.
 */
package com.zalnelia.bluestack.listener;

import com.zalnelia.bluestack.models.VideoReward;

public interface RewardedVideoListener {
    void onRewardedVideoAppeared();

    void onRewardedVideoClicked();

    void onRewardedVideoClosed();

    void onRewardedVideoError(Exception exception);

    void onRewardedVideoLoaded();

    void onUserRewardEarned(VideoReward videoReward);
}
