/*
 * Sends purchase validation outcomes to the Unity object "PelradexSDK" as IAPValid or IAPInvalid
 * messages. Each message is a JSON object holding the skuId, plus the reason for IAPInvalid. A
 * JSON error is logged and nothing is sent. When the Unity classes are absent, send catches the
 * NoClassDefFoundError and only logs a warning.
 */
package io.pelradex.sdk.utils.IAP;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the game whether a purchase or subscription is valid.
 */
public class IAPCallbacks {

    public void iapValid(String skuId) {
        try {
            JSONObject json = new JSONObject();
            json.put("skuId", skuId);
            send("IAPValid", json.toString());
        } catch (JSONException e) {
            LoggingUtil.e("Error sending IAPValid: " + e.getMessage());
        }
    }

    public void iapInvalid(String skuId, String reason) {
        try {
            JSONObject json = new JSONObject();
            json.put("skuId", skuId);
            json.put("reason", reason);
            send("IAPInvalid", json.toString());
        } catch (JSONException e) {
            LoggingUtil.e("Error sending IAPInvalid: " + e.getMessage());
        }
    }

    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Unity is not present, IAPCallbacks could not reach the game");
        }
    }
}
