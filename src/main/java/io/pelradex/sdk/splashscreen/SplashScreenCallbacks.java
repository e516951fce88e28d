/*
 * Forwards splash screen states to the game as Unity messages on the PelradexSDK object. Errors go
 * as a JSON object built from the ErrorCodes value's id, name and message.
 */
package io.pelradex.sdk.splashscreen;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the game about its splash screens.
 */
public class SplashScreenCallbacks {

    public void splashScreenAvailable(String type) {
        send("SplashScreenAvailable", type);
    }

    public void splashScreenNotAvailable() {
        // Messages without a payload carry an empty string.
        send("SplashScreenNotAvailable", "");
    }

    public void splashScreenOpen() {
        send("SplashScreenOpen", "");
    }

    public void splashScreenClosed() {
        send("SplashScreenClosed", "");
    }

    /**
     * For example, an ErrorCodes value sends {"id":…,"name":…,"message":…} as text. If building
     * the JSON fails, only a log line is written and no message is sent.
     */
    public void splashScreenError(ErrorCodes error) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", error.getId());
            json.put("name", error.getName());
            json.put("message", error.getMessage());
            send("SplashScreenError", json.toString());
        } catch (JSONException e) {
            LoggingUtil.e("Error sending SplashScreenError: " + e.getMessage());
        }
    }

    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Unity is not present, SplashScreenCallbacks could not reach the game");
        }
    }
}
