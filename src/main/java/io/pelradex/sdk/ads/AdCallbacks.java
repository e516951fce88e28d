package io.pelradex.sdk.ads;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Tells the game whether an ad, such as the more-apps page, is available.
 */
public class AdCallbacks {

    public void AdAvailable(String adType) {
        send("AdAvailable", adType);
    }

    public void AdNotAvailable(String adType) {
        send("AdNotAvailable", adType);
    }

    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Unity is not present, AdCallbacks could not reach the game");
        }
    }
}
