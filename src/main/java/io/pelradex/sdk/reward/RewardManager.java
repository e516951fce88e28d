package io.pelradex.sdk.reward;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.reward.Reward;

import java.util.ArrayList;

/**
 * Token claims: the game sends a token, the backend answers with the rewards it is worth, and
 * the game is told to grant them.
 */
public class RewardManager {
    public static void claimToken(Context context, String token, String rewardType) {
        Event event = new Event(context);
        event.setName("claimToken");
        event.addCustomData("token", token);
        event.addCustomData("rewardType", rewardType);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public static void processReward(Context context, ArrayList<Reward> rewards, boolean success, String rewardType, String error) {
        if (success && rewards != null) {
            PelradexSDK.getInstance(context).getRewardCallbacks().tokenRewards(PelradexSDK.getInstance(context).getGson().toJson(rewards));
        } else {
            PelradexSDK.getInstance(context).getRewardCallbacks().tokenRewardError(error == null ? "" : error);
        }
    }
}
