/*
 * Forwards reward results to the game as Unity messages named NotificationReward, TokenReward or
 * TokenRewardError, sent to the PelradexSDK object with the given string.
 */
package io.pelradex.sdk.reward;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Tells the game about rewards it should grant.
 */
public class RewardCallbacks {

    public void sendNotificationRewards(String rewardsJson) {
        send("NotificationReward", rewardsJson);
    }

    public void tokenRewards(String rewardsJson) {
        send("TokenReward", rewardsJson);
    }

    public void tokenRewardError(String error) {
        send("TokenRewardError", error);
    }

    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Unity is not present, RewardCallbacks could not reach the game");
        }
    }
}
