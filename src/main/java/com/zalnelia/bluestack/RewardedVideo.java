/*
 * Thin wrapper over an AdsFactory built from the given Activity: every method forwards to the
 * factory with the same argument and returns its result unchanged, so this class keeps no state of
 * its own beyond that factory.
 */
package com.zalnelia.bluestack;

import android.app.Activity;

import com.zalnelia.bluestack.listener.RewardedVideoListener;
import com.zalnelia.bluestack.util.Preference;

public class RewardedVideo {
    private AdsFactory mFactory;

    /**
     * Each instance builds its own factory from the activity.
     */
    public RewardedVideo(Activity activity) {
        this.mFactory = new AdsFactory(activity);
    }

    public boolean isRewardedVideoReady() {
        return this.mFactory.isRewardedVideoReady();
    }

    public void loadRewardedVideo(Preference preferences) {
        this.mFactory.loadRewardedVideo(preferences);
    }

    public void releaseMemory() {
        this.mFactory.releaseMemory();
    }

    public void setPlacementId(String placementId) {
        this.mFactory.setPlacementId(placementId);
    }

    public void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        this.mFactory.setRewardedVideoListener(rewardedVideoListener);
    }

    public boolean showRewardedVideo() {
        return this.mFactory.showRewardedVideo();
    }
}
