// Stand-in for the Google Mobile Ads SDK (ad service): a rewarded ad; the reward (one "coin") is
// earned when the shown ad is closed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAd extends FullScreenAd {
    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        answer(context, adUnitId, new RewardedAd(), callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showOver(activity, () -> listener.onUserEarnedReward(new RewardItem("coin", 1)));
    }
}
