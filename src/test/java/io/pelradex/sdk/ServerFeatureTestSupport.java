package io.pelradex.sdk;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.ads.internal.PelradexMoreAppsManager;
import io.pelradex.sdk.assetbundles.AssetBundlesManager;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.localization.LocalizationManager;
import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.splashscreen.SplashscreenManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;

/**
 * For the server-driven features: their managers start afresh in each test, and what reached
 * the game can be awaited by the game method it called.
 */
public abstract class ServerFeatureTestSupport extends GameTestSupport {

    @Before
    public void resetFeatureManagers() throws Exception {
        for (Class<?> singleton : new Class<?>[]{SocialManager.class, DailyBonusManager.class, SplashscreenManager.class,
                LocalizationManager.class, AssetBundlesManager.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
        PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
    }

    /** What the game's method received, each time it was called. */
    protected static List<String> toGame(String method) {
        String prefix = "PelradexSDK." + method + ": ";
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.stream().filter(m -> m.startsWith(prefix)).map(m -> m.substring(prefix.length())).collect(Collectors.toList());
        }
    }

    /** Waits until the game's method has been called count times, and gives its last payload. */
    protected static String awaitToGame(String method, int count) throws InterruptedException {
        assertTrue("the game got no " + method, await(() -> toGame(method).size() >= count, 5000));
        List<String> payloads = toGame(method);
        return payloads.get(payloads.size() - 1);
    }

    protected static String awaitToGame(String method) throws InterruptedException {
        return awaitToGame(method, 1);
    }
}
