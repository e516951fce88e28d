package io.pelradex.sdk.ads;

import com.unity3d.player.UnityPlayer;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the game about its rewarded videos.
 */
public class AdCallbacks {

    public void AdAvailable(String adType) {
        send("AdAvailable", adType);
    }

    public void AdNotAvailable(String adType) {
        send("AdNotAvailable", adType);
    }

    public void AdStart(String adType) {
        send("AdStart", adType);
    }

    public void AdFinished(String network, String adType, String reason) {
        try {
            JSONObject json = new JSONObject();
            json.put("network", network);
            json.put("type", adType);
            json.put("reason", reason);
            send("AdFinished", json.toString());
        } catch (JSONException e) {
            LoggingUtil.e("Error sending AdFinished: " + e.getMessage());
        }
    }

    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Unity is not present, AdCallbacks could not reach the game");
        }
    }
}
