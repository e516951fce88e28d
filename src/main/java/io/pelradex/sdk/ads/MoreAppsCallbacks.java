/*
 * Forwards the more-apps screen's states to the game as Unity messages, each one a call of the
 * named method on the "PelradexSDK" game object. MoreAppsFinished packs its three values into one
 * JSON string, because a message carries only one string. When Unity's classes are absent, the
 * message is dropped with a warning instead of throwing.
 */
package io.pelradex.sdk.ads;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the game about the more-apps screen.
 */
public class MoreAppsCallbacks {

    public void MoreAppsStart(String adType) {
        send("MoreAppsStart", adType);
    }

    public void MoreAppsNotAvailable(String adType) {
        send("MoreAppsNotAvailable", adType);
    }

    public void MoreAppsFinished(String network, String adType, String reason) {
        try {
            JSONObject json = new JSONObject();
            json.put("network", network);
            json.put("type", adType);
            json.put("reason", reason);
            // The game receives, for example, {"network":"n","type":"moreApps","reason":"close"}
            // as one string and must parse it itself.
            send("MoreAppsFinished", json.toString());
        } catch (JSONException e) {
            LoggingUtil.e("Error sending MoreAppsFinished: " + e.getMessage());
        }
    }

    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Unity is not present, MoreAppsCallbacks could not reach the game");
        }
    }
}
