// Stand-in for the BidMachine SDK (ad service): a rewarded ad; the reward is earned as it closes.
package io.bidmachine.rewarded;

import android.content.Context;

import io.bidmachine.FullScreenAd;

public final class RewardedAd extends FullScreenAd<RewardedAd, RewardedRequest> {
    public RewardedAd(Context context) {
        super(context);
    }
}
