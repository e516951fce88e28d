/*
 * Forwards package availability to the Unity object "PelradexSDK" through UnitySendMessage. When
 * the Unity classes are missing at runtime, the NoClassDefFoundError is caught and only a warning
 * is logged.
 */
package io.pelradex.sdk.gamedata.packages;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Tells the game about its packages.
 */
public class PackagesCallbacks {

    public void packagesAvailable(String packagesJson) {
        send("PackagesAvailable", packagesJson);
    }

    public void packagesNotAvailable() {
        // The message is empty because the method name alone carries the outcome.
        send("PackagesNotAvailable", "");
    }

    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Unity is not present, PackagesCallbacks could not reach the game");
        }
    }
}
