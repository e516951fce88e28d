/*
 * Checks the launcher activity that the game runs in: the environment the SDK starts in, the
 * permissions it asks for, the session events its lifecycle sends, and init, which sends
 * initializeSdk and applies the event whitelist from the answer. The tests drive the activity
 * through the ActivityController from launch(). They poll the test backend's recorded requests
 * with await because those requests arrive asynchronously.
 */
package io.pelradex.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PermissionInfo;

import com.unity3d.player.UnityPlayer;

import gamebackend.GameBackend;

import io.pelradex.sdk.GameTestSupport;
import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PelradexUnityActivityTest extends GameTestSupport {

    /**
     * The start command: the launcher starts the SDK in production, asks for the
     * dangerous permissions, and its lifecycle reaches the SDK (a session starts and stops).
     */
    @Test
    public void startAndLifecycle() throws Exception {
        consentGiven();
        // Robolectric's device holds no framework permission definitions; this one is dangerous.
        PermissionInfo notifications = new PermissionInfo();
        notifications.name = Manifest.permission.POST_NOTIFICATIONS;
        notifications.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        // Registering this definition lets the launcher classify the permission as dangerous, so
        // it appears in the permission request checked below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(notifications);
        ActivityController<PelradexUnityActivity> controller = launch();
        PelradexUnityActivity activity = controller.get();
        PelradexSDK sdk = PelradexSDK.getInstance(activity);

        // No environment name is stored in this test, so production is the expected default; the
        // staging test below stores one first.
        assertEquals(PelradexEnvironment.PRODUCTION, sdk.getEnvironment());
        assertTrue(sdk.isAppRunning());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.POST_NOTIFICATIONS));
        // The session start is sent without any call from the test, only by launching.
        assertTrue(await(() -> backend.requests("sessionStart").size() == 1, 5000));

        // Pausing alone is expected to send sessionStop, before the activity is stopped or
        // destroyed.
        controller.pause();
        assertTrue(await(() -> backend.requests("sessionStop").size() == 1, 5000));
        controller.stop().destroy();
        // isAppRunning goes false only once the activity has been destroyed.
        assertFalse(sdk.isAppRunning());

        // Prints every backend request and game message for inspection; nothing here is asserted.
        System.out.println("Reached the backend:");
        for (GameBackend.Request request : backend.requests()) {
            System.out.println("  " + request);
        }
        System.out.println("Reached the game:");
        for (String message : UnityPlayer.messages) {
            System.out.println("  " + message);
        }
    }

    @Test
    public void storedStagingNameStartsInStaging() {
        // The name is written before launch because the environment is fixed when the activity
        // starts the SDK.
        new StorageUtil(RuntimeEnvironment.getApplication()).putString("unitySdkEnvironment", "staging");
        PelradexUnityActivity activity = launch().get();
        assertEquals(PelradexEnvironment.STAGING, PelradexSDK.getInstance(activity).getEnvironment());
    }

    /** Init sends initializeSdk with the game's parameters; the sdk response sets the whitelist. */
    @Test
    public void initSendsInitializeSdkAndAppliesTheWhitelist() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();

        // The third argument is a JSON string of the game's parameters; its "store" value is
        // expected in initializeSdk's custom data.
        activity.init(false, false, "{\"store\":\"test\"}");

        assertTrue(await(() -> backend.requests("initializeSdk").size() == 1, 5000));
        assertEquals("test", backend.requests("initializeSdk").get(0).customData.getString("store"));
        // The whitelist comes with the backend's answer to initializeSdk, so the test waits for it
        // before tracking any event.
        assertTrue(await(() -> EventManager.getInstance(activity).getWhitelistedEvents().contains("levelComplete"), 5000));
        assertTrue(await(() -> backend.requests("install").size() == 1, 5000));

        activity.trackEvent("cheatUsed", "{}");
        activity.trackEvent("levelComplete", "{\"level\":3}");
        assertTrue(await(() -> backend.requests("levelComplete").size() == 1, 5000));
        settle();
        // cheatUsed is not on the whitelist. settle() lets any pending work finish first, since an
        // absence cannot be awaited.
        assertTrue(backend.requests("cheatUsed").isEmpty());
    }
}
