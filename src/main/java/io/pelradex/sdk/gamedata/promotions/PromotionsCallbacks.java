/*
 * Forwards promotion events to the Unity object "PelradexSDK" through UnitySendMessage, one method
 * name per event. When the Unity classes are missing at runtime, only a warning is logged.
 */
package io.pelradex.sdk.gamedata.promotions;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the game about its promotions.
 */
public class PromotionsCallbacks {

    public void promotionsAvailable(String promotionsJson) {
        send("PromotionsAvailable", promotionsJson);
    }

    public void promotionsNotAvailable() {
        send("PromotionsNotAvailable", "");
    }

    /**
     * Sends a JSON message such as {"promotionId":3,"amountPurchased":2,"isDisabled":false}.
     */
    public void promotionAmountBought(int promotionId, int amountPurchased, boolean isDisabled) {
        try {
            JSONObject json = new JSONObject();
            json.put("promotionId", promotionId);
            json.put("amountPurchased", amountPurchased);
            json.put("isDisabled", isDisabled);
            send("PromotionAmountBought", json.toString());
        } catch (JSONException e) {
            LoggingUtil.e("Error sending PromotionAmountBought: " + e.getMessage());
        }
    }

    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Unity is not present, PromotionsCallbacks could not reach the game");
        }
    }
}
