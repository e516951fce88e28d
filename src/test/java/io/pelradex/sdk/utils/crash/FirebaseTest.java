/*
 * Checks that remote config and the instance id are Firebase's own, and that a C# exception
 * reported by the game reaches Crashlytics as a Throwable carrying the game's stack frames.
 */
package io.pelradex.sdk.utils.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.GameTestSupport;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.activities.PelradexUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest extends GameTestSupport {

    /**
     * Remote config is Firebase's, answering the game's defaults by type in their namespace
     * once a fetch is activated; the instance id is Firebase's; a C# exception reaches Crashlytics
     * with its stack.
     */
    @Test
    public void remoteConfigAndCrashReports() throws Exception {
        PelradexUnityActivity game = launch().get();
        // The defaults JSON mixes a boolean, a double, a long and a string, so that each typed
        // getter can be checked.
        game.setFirebaseRemoteConfigDefaults("{\"hardMode\":true,\"speed\":1.5,\"lives\":3,\"greeting\":\"Hello\"}");
        game.requestFirebaseRemoteConfig(3600);
        // The update message has an empty payload after its colon.
        assertTrue(await(() -> UnityPlayer.messages.contains("PelradexSDK.FirebaseRemoteConfigUpdated: "), 5000));
        assertEquals("true", game.getBooleanFirebaseRemoteConfig("hardMode", null));
        assertEquals("1.5", game.getDoubleFirebaseRemoteConfig("speed", null));
        assertEquals("3", game.getLongFirebaseRemoteConfig("lives", null));
        assertEquals("Hello", game.getStringFirebaseRemoteConfig("greeting", null));
        // A typed getter used on a key that holds a string gives "0.0", not an error.
        assertEquals("0.0", game.getDoubleFirebaseRemoteConfig("greeting", null));
        // A key with no default gives "".
        assertEquals("", game.getStringFirebaseRemoteConfig("missing", null));
        // A namespace that was given no defaults gives "" even for a key that has one.
        assertEquals("", game.getStringFirebaseRemoteConfig("greeting", "seasonal"));
        assertEquals(FirebaseInstanceId.getInstance().getId(), game.getFirebaseInstanceId());
        // The Firebase instance id is separate from the SDK's own device id.
        assertNotEquals(PelradexSDK.getInstance(game).getDeviceId(), game.getFirebaseInstanceId());

        // The stack is a JSON array of frames, each with class, method, file and line.
        game.recordCustomException("GameOverException", "no lives left", "[{\"class\":\"Player\",\"method\":\"Die\",\"file\":\"Player.cs\",\"line\":42}]");
        Throwable recorded = ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).throwable;
        // The exception name and message are joined with " : ".
        assertEquals("GameOverException : no lives left", recorded.getMessage());
        // The first frame of the game's JSON becomes the first StackTraceElement.
        assertEquals(new StackTraceElement("Player", "Die", "Player.cs", 42), recorded.getStackTrace()[0]);
        game.recordFPSValue(58.5);
        // The FPS value appears in the game log, formatted as given.
        assertTrue(game.getLog().contains("FPS: 58.5"));
    }
}
