package io.pelradex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.unity3d.player.UnityPlayer;

import gamebackend.GameBackend;

import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.images.ImageLoaderUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the game against the backend stand-in: each test gets a fresh backend, fresh SDK
 * singletons and an empty record of what reached the game.
 */
public abstract class GameTestSupport {
    protected GameBackend backend;

    @Before
    public void startBackend() throws Exception {
        resetSingletons();
        UnityPlayer.messages.clear();
        backend = GameBackend.start();
        System.setProperty("pelradex.backend.host", backend.host());
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("pelradex.backend.host");
    }

    /** Drops the SDK's singletons, as a new start of the app does; storage stays. */
    protected static void resetSingletons() throws IllegalAccessException {
        for (Class<?> singleton : new Class<?>[]{PelradexSDK.class, EventManager.class, UserDataManager.class, PelradexGameDataManager.class,
                ConfigManager.class, PelradexConfigManager.class, JobManager.class,
                PackageManager.class, PromotionsManager.class, MissionConfigurationManager.class, ImageLoaderUtil.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** The player has made a privacy choice before, so events may be sent. */
    protected void consentGiven() {
        new StorageUtil(RuntimeEnvironment.getApplication()).putBoolean("privacyPolicyStatus2", true);
    }

    protected ActivityController<PelradexUnityActivity> launch() {
        return Robolectric.buildActivity(PelradexUnityActivity.class).setup();
    }

    /** Runs the main looper until the condition holds, for at most timeoutMs. */
    protected static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits a moment for anything that would still arrive. */
    protected static void settle() throws InterruptedException {
        await(() -> false, 1500);
    }
}
