/*
 * Forwards localization availability to the Unity object "PelradexSDK" through UnitySendMessage;
 * when the Unity classes are missing, only a warning is logged.
 */
package io.pelradex.sdk.localization;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Tells the game about its localization.
 */
public class LocalizationCallbacks {

    /**
     * The message is the locale code itself, not JSON.
     */
    public void localizationAvailable(String locale) {
        send("LocalizationAvailable", locale);
    }

    public void localizationNotAvailable() {
        send("LocalizationNotAvailable", "");
    }

    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Unity is not present, LocalizationCallbacks could not reach the game");
        }
    }
}
