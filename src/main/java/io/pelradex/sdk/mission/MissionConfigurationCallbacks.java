/*
 * Forwards mission configuration results and errors to the Unity object "PelradexSDK" through
 * UnitySendMessage. Each kind of result uses its own method name. When the Unity classes are
 * missing, only a warning is logged.
 */
package io.pelradex.sdk.mission;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the game about its mission configuration.
 */
public class MissionConfigurationCallbacks {

    public void missionConfigurationAvailable(String containersJson, String missionsJson) {
        try {
            JSONObject json = new JSONObject();
            // Both arguments are put as strings, so the message carries them as escaped JSON text,
            // not nested objects, as in {"containers":"[...]","missions":"[...]"}.
            json.put("containers", containersJson);
            json.put("missions", missionsJson);
            send("MissionConfigurationAvailable", json.toString());
        } catch (JSONException e) {
            LoggingUtil.e("Error sending MissionConfigurationAvailable: " + e.getMessage());
        }
    }

    public void missionConfigurationNotAvailable() {
        send("MissionConfigurationNotAvailable", "");
    }

    /**
     * Passes on the error's id, name and message so the game can tell the errors apart.
     */
    public void missionConfigurationError(ErrorCodes error) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", error.getId());
            json.put("name", error.getName());
            json.put("message", error.getMessage());
            send("MissionConfigurationError", json.toString());
        } catch (JSONException e) {
            LoggingUtil.e("Error sending MissionConfigurationError: " + e.getMessage());
        }
    }

    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Unity is not present, MissionConfigurationCallbacks could not reach the game");
        }
    }
}
