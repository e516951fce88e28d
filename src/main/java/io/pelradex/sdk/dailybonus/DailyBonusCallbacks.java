/*
 * Passes the daily bonus screen's states, its rewards and its errors to the game as Unity messages
 * on the "PelradexSDK" object, with one method per state. States without content send an empty
 * string. Errors are packed as a JSON object of the error's id, name and message. When Unity's
 * classes are absent, the message is logged as a warning and dropped.
 */
package io.pelradex.sdk.dailybonus;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the game about its daily bonus screen.
 */
public class DailyBonusCallbacks {

    public void dailyBonusOpen() {
        send("DailyBonusOpen", "");
    }

    public void dailyBonusClosed() {
        send("DailyBonusClosed", "");
    }

    public void dailyBonusNotAvailable() {
        send("DailyBonusNotAvailable", "");
    }

    public void dailyBonusAvailable(String type) {
        send("DailyBonusAvailable", type);
    }

    /**
     * The text is passed on as given; DailyBonusManager builds it with Gson from the reward list.
     */
    public void dailyBonusReward(String rewardsJson) {
        send("DailyBonusReward", rewardsJson);
    }

    public void dailyBonusError(ErrorCodes error) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", error.getId());
            json.put("name", error.getName());
            json.put("message", error.getMessage());
            send("DailyBonusError", json.toString());
        } catch (JSONException e) {
            LoggingUtil.e("Error sending DailyBonusError: " + e.getMessage());
        }
    }

    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Unity is not present, DailyBonusCallbacks could not reach the game");
        }
    }
}
