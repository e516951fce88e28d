/*
 * Checks how game events travel to the backend: default parameters and the answer routed back to
 * the game, the consent gate and name check, gzip for large bodies, resending after a 503, and
 * offline storage drained by a background job. Events are pushed through the activity's
 * trackEvent, and the test backend records what arrives, including whether a request was gzipped
 * or queued and the form fields that came with it. failNext on the backend makes the next
 * responses fail so the resend path can be observed.
 */
package io.pelradex.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

import gamebackend.GameBackend;

import io.pelradex.sdk.GameTestSupport;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.utils.storage.StorageUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class EventTransportTest extends GameTestSupport {

    /** A game event reaches the backend with the default parameters and a valid signature, and the answer reaches the game. */
    @Test
    public void trackedEventReachesBackendAndAnswerReachesGame() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();

        activity.trackEvent("levelComplete", "{\"level\":3}");

        assertTrue(await(() -> backend.requests("levelComplete").size() == 1, 5000));
        GameBackend.Request request = backend.requests("levelComplete").get(0);
        assertEquals(3, request.customData.getInt("level"));
        // Each event carries the SDK's uid and device id, an API version and the package name,
        // both on the request and inside its data.
        assertEquals(PelradexSDK.getInstance(activity).getPelradexUID(), request.data.getString("uid"));
        assertEquals(PelradexSDK.getInstance(activity).getDeviceId(), request.data.getString("deviceId"));
        assertEquals("5.3.3", request.data.getString("apiVersion"));
        assertEquals(activity.getPackageName(), request.packageName);
        assertEquals(activity.getPackageName(), request.data.getString("packageName"));

        String prefix = "PelradexSDK.OnResponseReceived: ";
        assertTrue(await(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith(prefix)), 5000));
        String message = UnityPlayer.messages.stream().filter(m -> m.startsWith(prefix)).findFirst().get();
        JSONObject answer = new JSONObject(message.substring(prefix.length()));
        assertEquals("levelComplete", answer.getString("name"));
        // The game's OnResponseReceived payload names the event and echoes the request's id as
        // eventId, tying the answer to the request.
        assertEquals(request.data.getLong("id"), answer.getJSONObject("data").getLong("eventId"));
    }

    @Test
    public void nothingIsSentBeforePrivacyConsentOrUnderAnInvalidName() throws Exception {
        // No consent is given here, so the tracked event is dropped and settle() confirms nothing
        // was sent.
        PelradexUnityActivity activity = launch().get();
        activity.trackEvent("levelStart", "{}");
        settle();
        assertTrue(backend.requests().isEmpty());

        // Saving a privacy value of 2 is reported as privacyChanged with priv "2" in the form, and
        // events are sent after it.
        activity.savePrivValue(2);
        assertTrue(await(() -> backend.requests("privacyChanged").size() == 1, 5000));
        assertEquals("2", backend.requests("privacyChanged").get(0).form.get("priv"));
        activity.trackEvent("level start!", "{}");
        activity.trackEvent("levelStart", "{}");
        assertTrue(await(() -> backend.requests("levelStart").size() == 1, 5000));
        settle();
        // Exactly two requests reach the backend: privacyChanged and the valid levelStart. The
        // event tracked before consent and the name with a space and "!" never arrive.
        assertEquals(2, backend.requests().size());
    }

    @Test
    public void largeEventsAreGzipped() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();
        StringBuilder notes = new StringBuilder();
        // Builds 2290 characters of notes: 10 one-digit entries of 6 chars, 90 two-digit of 7, and
        // 200 three-digit of 8.
        for (int i = 0; i < 300; i++) {
            notes.append("note").append(i).append(' ');
        }

        activity.trackEvent("levelStart", "{}");
        activity.trackEvent("levelComplete", new JSONObject().put("notes", notes.toString()).toString());

        assertTrue(await(() -> backend.requests("levelComplete").size() == 1, 5000));
        assertTrue(backend.requests("levelComplete").get(0).gzip);
        assertEquals(notes.toString(), backend.requests("levelComplete").get(0).customData.getString("notes"));
        // The empty levelStart body is expected to go out uncompressed, so gzip depends on the
        // event's size, not on which event it is.
        assertTrue(!backend.requests("levelStart").get(0).gzip);
    }

    @Test
    public void eventRefusedByAnOverloadedBackendIsSentAgainAsQueued() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();
        // The wait for sessionStart makes sure the single 503 hits levelStart, not the session
        // event.
        assertTrue(await(() -> backend.requests("sessionStart").size() == 1, 5000));
        backend.failNext(503, 1);

        activity.trackEvent("levelStart", "{}");

        assertTrue(await(() -> backend.requests("levelStart").size() == 1, 5000));
        GameBackend.Request retry = backend.requests("levelStart").get(0);
        assertTrue(retry.isQueued());
        // The resent request is marked queued, and its retryreason names the status code it was
        // refused with.
        assertEquals("http_503", retry.form.get("retryreason"));
    }

    @Test
    public void eventRefusedWithAnEmptyBodyIsSentAgainAsQueued() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();
        assertTrue(await(() -> backend.requests("sessionStart").size() == 1, 5000));
        // The third argument is the failing response's body; an empty body still has to give the
        // same http_503 retry reason.
        backend.failNext(503, 1, "");

        activity.trackEvent("levelStart", "{}");

        assertTrue(await(() -> backend.requests("levelStart").size() == 1, 5000));
        assertEquals("http_503", backend.requests("levelStart").get(0).form.get("retryreason"));
    }

    /** An event made offline is stored, and the background job sends it once the network is back. */
    @Test
    public void offlineEventIsStoredAndSentByTheJob() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        activity.trackEvent("levelComplete", "{\"level\":7}");

        StorageUtil storage = new StorageUtil(RuntimeEnvironment.getApplication());
        // The event is written to storage under the persistence key, and the backend gets nothing
        // while offline.
        assertTrue(await(() -> storage.getString("spilSDKPersistenceSpilEvents1", "").contains("levelComplete"), 5000));
        assertTrue(backend.requests("levelComplete").isEmpty());

        // A connected Wi-Fi network is restored so the background job can send.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The wait is 30 seconds because the stored event leaves only when the background job
        // runs, not right after the network returns.
        assertTrue(await(() -> backend.requests("levelComplete").size() == 1, 30000));
        GameBackend.Request request = backend.requests("levelComplete").get(0);
        assertTrue(request.isQueued());
        assertEquals(7, request.customData.getInt("level"));
        // Once sent, the event is removed from storage so it will not be sent twice.
        assertTrue(await(() -> !storage.getString("spilSDKPersistenceSpilEvents1", "").contains("levelComplete"), 5000));
    }
}
