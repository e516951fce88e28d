// Stand-in for the Audience Network SDK (ad service, not rebuilt): a rewarded video, shown as a solid view over the activity;
// closing it after the view completes the video.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;

import adnetworkstub.AdNetworkStub;

public class RewardedVideoAd extends AdBase<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public boolean show() {
        if (!isAdLoaded() || !(context instanceof Activity)) {
            return false;
        }
        AdNetworkStub.showFullScreen((Activity) context, () -> listener.onAdClicked(this), () -> {
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
        listener.onLoggingImpression(this);
        destroy();
        return true;
    }
}
