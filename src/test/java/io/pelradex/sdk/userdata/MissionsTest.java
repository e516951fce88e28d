/*
 * Tests missions and containers against the player data: where their configuration comes from, how
 * progress is stored, sent and announced, and when a reward claim is accepted. Progress and claims
 * go in as JSON array strings. Accepted changes come back to the game as MissionDataUpdated or
 * PlayerDataUpdated. Refusals come back as UserDataError with a numeric id, 12 for a mission claim
 * and 11 for a container claim.
 */
package io.pelradex.sdk.userdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gamebackend.GameBackend;

import io.pelradex.sdk.GameDataTestSupport;
import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.utils.storage.StorageUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MissionsTest extends GameDataTestSupport {

    /**
     * The mission configuration comes from the asset, then from the backend's missions
     * response; progress reaches the game and the backend, a claimed reward the inventory once,
     * and a reset clears the progress.
     */
    @Test
    public void missionProgressAndRewards() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();
        // Before init, only the bundled asset's configuration exists, with one container; after
        // init and MissionConfigurationAvailable, the backend's configuration replaces it, with
        // two containers and three missions.
        assertEquals(1, new JSONArray(activity.getContainersConfiguration()).length());
        activity.init(false, false, "{}");
        awaitToGame("MissionConfigurationAvailable", 1);
        assertEquals(2, new JSONArray(activity.getContainersConfiguration()).length());
        assertEquals(3, new JSONArray(activity.getMissionsConfiguration()).length());

        // The game writes statuses with an underscore; the backend request gets the same status
        // with a space, PENDING COLLECTION, and the entry is marked modified.
        activity.updateMissionProgress("[{\"missionId\":\"firstHeist\",\"status\":\"PENDING_COLLECTION\",\"progress\":{\"steal\":1}}]", "heist", "done", "", "m1");

        JSONObject updated = new JSONObject(awaitToGame("MissionDataUpdated", 1));
        assertEquals("firstHeist", updated.getJSONArray("missionProgress").getJSONObject(0).getString("missionId"));
        assertTrue(await(() -> backend.requests("updateUserMissionData").size() == 1, 5000));
        JSONObject sent = backend.requests("updateUserMissionData").get(0).customData.getJSONArray("missionProgress").getJSONObject(0);
        assertEquals("PENDING COLLECTION", sent.getString("status"));
        assertTrue(sent.getBoolean("modified"));
        StorageUtil storage = new StorageUtil(RuntimeEnvironment.getApplication());
        // The stored profile records a positive operation time for the mission data.
        assertTrue(new JSONObject(storage.getString("spilUserProfile", null)).getJSONObject("missionData").getLong("lastOperationTime") > 0);

        // Claiming a mission that is pending collection puts its reward in the inventory, item 11
        // at amount 1, and lists the mission as claimed.
        activity.claimMissionsReward("[{\"missionId\":\"firstHeist\",\"status\":\"PENDING_COLLECTION\"}]", "heist", "claim", "map", "");
        JSONObject claimed = new JSONObject(awaitToGame("PlayerDataUpdated", 1));
        assertEquals("firstHeist", claimed.getJSONArray("claimedMissions").getString(0));
        assertEquals(1, entry(new JSONObject(activity.getInventory()), "items", 11).getInt("amount"));
        assertTrue(await(() -> backend.requests("updatePlayerData").size() == 1, 5000));
        // A second claim of the same mission is refused with error 12 and the amount stays at 1,
        // so a reward is granted only once.
        activity.claimMissionsReward("[{\"missionId\":\"firstHeist\",\"status\":\"PENDING_COLLECTION\"}]", "heist", "claim", "map", "");
        assertEquals(12, new JSONObject(awaitToGame("UserDataError", 1)).getJSONObject("error").getInt("id"));
        assertEquals(1, entry(new JSONObject(activity.getInventory()), "items", 11).getInt("amount"));

        // The reset is announced with reason Reset and leaves the progress as an empty JSON array.
        activity.resetMissionData();
        assertEquals("Reset", new JSONObject(awaitToGame("MissionDataUpdated", 2)).getString("reason"));
        assertEquals("[]", activity.getUserAllMissionProgress());
    }

    /** Only progress pending collection can be claimed; a mission's refusal is a mission error, a container's a container error. */
    @Test
    public void claimsOfUnfinishedProgressAreRefused() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();
        // Both the container and the mission are set to IN_PROGRESS in one call, so neither can be
        // claimed.
        activity.updateContainerAndMissionProgress("[{\"containerId\":\"chapter1\",\"status\":\"IN_PROGRESS\"}]",
                "[{\"missionId\":\"firstHeist\",\"status\":\"IN_PROGRESS\",\"progress\":{}}]", "heist", "start", "", "s");
        awaitToGame("MissionDataUpdated", 1);

        activity.claimMissionsReward("[{\"missionId\":\"firstHeist\",\"status\":\"IN_PROGRESS\"}]", "heist", "claim", "map", "");
        activity.claimContainersReward("[{\"containerId\":\"chapter1\",\"status\":\"IN_PROGRESS\"}]", "heist", "claim", "map", "");

        // The errors come back in call order, the mission's 12 first and then the container's 11;
        // no player data update reaches the game and currency 1 stays at 100.
        assertEquals(12, new JSONObject(awaitToGame("UserDataError", 1)).getJSONObject("error").getInt("id"));
        assertEquals(11, new JSONObject(awaitToGame("UserDataError", 2)).getJSONObject("error").getInt("id"));
        assertTrue(toGame("PlayerDataUpdated").isEmpty());
        assertEquals(100, entry(new JSONObject(activity.getWallet()), "currencies", 1).getInt("currentBalance"));
    }
}
