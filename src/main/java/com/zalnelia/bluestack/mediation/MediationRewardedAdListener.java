/*
 * Receives the display, failure, dismissal, reward and click events of a rewarded ad, with a
 * static helper for the reward call.
 */
package com.zalnelia.bluestack.mediation;

import androidx.annotation.Keep;

@Keep
public interface MediationRewardedAdListener {
    void onAdDisplayed();
    void onAdFailedToDisplay(Exception error);
    void onAdDismissed();
    void onRewardEarned(Reward reward);
    void onAdClicked();
    abstract class RewardedDefaults {
        /**
         * Setting bit 0 of mask passes null in place of reward; any non-null superMarker throws
         * instead of calling the listener.
         */
        public static void onRewardEarned(MediationRewardedAdListener listener, Reward reward, int mask, Object superMarker) {
        if (superMarker != null){
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onRewardEarned");
        }else{
            listener.onRewardEarned((mask & 1) != 0 ? null : reward);
        }
    }}
}
