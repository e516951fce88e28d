/*
 * Drives server-backed SDK features end to end under Robolectric. Each test gives consent,
 * launches the game activity, calls one request method, then waits for the message the SDK
 * forwards to the game under a method name and checks its payload or the getters that read the
 * result back. awaitToGame returns the latest payload once a method has been called at least the
 * given number of times. The expected texts, bundle, token rewards and errors are what the test
 * backend has to answer with. The @Before in ServerFeatureTestSupport nulls the feature managers'
 * static instances, so cached texts or bundles from one test cannot leak into the next.
 */
package io.pelradex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.activities.PelradexUnityActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerDrivenFeaturesTest extends ServerFeatureTestSupport {

    /** The texts of the player's language arrive, and read back with their arguments. */
    @Test
    public void localizedTextsWithTheirArguments() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();

        // The test expects the availability message to carry only the language part, "de", not the
        // full "de_DE" that was requested.
        game.requestLocalization("de_DE", true);

        assertEquals("de", awaitToGame("LocalizationAvailable"));
        assertEquals("Spielen", game.getLocalization("play", "de"));
        // The arguments come as a JSON array string and fill the placeholders in order, so "5"
        // lands before "2".
        assertEquals("Du hast 5 Münzen und 2 Edelsteine", game.getLocalizationArgs("coins", "de", "[\"5\",\"2\"]"));
        // Here the arguments come as a JSON object string, and each value fills the placeholder of
        // the same name.
        assertEquals("Willkommen zurück, Bob!", game.getLocalizationMap("welcome", "de", "{\"name\":\"Bob\"}"));
    }

    @Test
    public void missingLocaleOrKeyIsReported() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();
        // The backend holds no French texts, so the game is expected to get
        // LocalizationNotAvailable rather than LocalizationAvailable.
        game.requestLocalization("fr", true);
        awaitToGame("LocalizationNotAvailable");

        game.requestLocalization("en", false);
        awaitToGame("LocalizationAvailable");
        // Once "en" is loaded, a lookup in "de" gives null, and so does a key that the English set
        // lacks.
        assertNull(game.getLocalization("play", "de"));
        assertNull(game.getLocalization("quit", "en"));
        // Each failed lookup is reported as its own localizationKeyNotFound event, so two misses
        // mean two requests. Collecting their keys into a set makes the check independent of
        // arrival order.
        assertTrue(await(() -> backend.requests("localizationKeyNotFound").size() == 2, 5000));
        java.util.Set<String> keys = new java.util.HashSet<>();
        for (gamebackend.GameBackend.Request request : backend.requests("localizationKeyNotFound")) keys.add(request.customData.getString("key"));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("play", "quit")), keys);
    }

    /** The asset bundles still running reach the game, with their addresses. */
    @Test
    public void currentAssetBundlesReachTheGame() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();

        game.requestAssetBundles();

        awaitToGame("AssetBundlesAvailable");
        JSONArray bundles = new JSONArray(game.getAssetBundles());
        assertEquals(1, bundles.length());
        assertEquals("level_pack_7", bundles.getJSONObject(0).getString("name"));
        // The bundle's URL is built on the test backend's host, so the expected value is built the
        // same way.
        assertEquals("https://" + backend.host() + "/bundles/level_pack_7.unity3d", bundles.getJSONObject(0).getString("url"));
    }

    /** A token is worth its rewards once. */
    @Test
    public void tokenIsClaimedOnce() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();

        game.claimToken("CHEST2026", "chest");

        // The payload is a JSON array of rewards: the first entry names an item by externalId and
        // the second carries an amount.
        JSONArray rewards = new JSONArray(awaitToGame("TokenReward"));
        assertEquals("golden_chest", rewards.getJSONObject(0).getString("externalId"));
        assertEquals(5, rewards.getJSONObject(1).getInt("amount"));
        // The same token claimed a second time has to fail instead of paying out again.
        game.claimToken("CHEST2026", "chest");
        assertEquals("token already claimed", awaitToGame("TokenRewardError"));
        game.claimToken("NOSUCHTOKEN", "chest");
        // A count of 2 is needed because the first TokenRewardError is already recorded. With a
        // count of 1 the call would return "token already claimed" at once.
        assertEquals("unknown token", awaitToGame("TokenRewardError", 2));
    }

    /** The server's clock reaches the game. */
    @Test
    public void serverTimeReachesTheGame() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();

        game.requestServerTime();

        // The payload is the server time in whole seconds. Dividing the local milliseconds by 1000
        // puts both clocks in seconds, and up to 59 seconds of drift is accepted.
        long serverTime = Long.parseLong(awaitToGame("ServerTimeRequestSuccess"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - serverTime) < 60);
    }
}
