package io.pelradex.sdk;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;

/**
 * Runs the game against the backend stand-in and reads what the SDK sent to the game's object.
 */
public abstract class GameDataTestSupport extends GameTestSupport {

    /** Lets the answers still on their way arrive, so that none reaches the next test. */
    @After
    public void letAnswersArrive() throws InterruptedException {
        int seen;
        do {
            seen = UnityPlayer.messages.size() + backend.requests().size();
            await(() -> false, 400);
        } while (seen != UnityPlayer.messages.size() + backend.requests().size());
    }

    /** The payloads the game's method got so far, oldest first. */
    protected static List<String> toGame(String method) {
        String prefix = "PelradexSDK." + method + ": ";
        List<String> payloads = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                if (message.startsWith(prefix)) {
                    payloads.add(message.substring(prefix.length()));
                }
            }
        }
        return payloads;
    }

    /** Waits until the game's method got its count-th payload, and returns that one. */
    protected static String awaitToGame(String method, int count) throws Exception {
        assertTrue(method + " reached the game " + toGame(method).size() + " times, not " + count,
                await(() -> toGame(method).size() >= count, 5000));
        return toGame(method).get(count - 1);
    }

    /** Starts the game after the player's privacy choice and initialises the SDK, which brings the backend's catalogue. */
    protected PelradexUnityActivity startWithCatalogue() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();
        activity.init(false, false, "{}");
        assertTrue(await(() -> PelradexGameDataManager.getInstance(activity).getItem(20) != null, 5000));
        return activity;
    }

    /** The entry of the given id in the list of a wallet, an inventory or an update, or null. */
    protected static JSONObject entry(JSONObject holder, String list, int id) throws Exception {
        JSONArray entries = holder.getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getInt("id") == id) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }
}
