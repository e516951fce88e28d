/*
 * Tests how player data moves between the device and the backend: the first data request, private
 * and public game states, reading other players' states, and the conflict flow when two devices of
 * one player diverge. The second device is simulated in one process by dropping the stored
 * profile, writing a new device id and resetting the singletons before a new launch. The count
 * given to awaitToGame picks which message of a kind is read, for example 2 for the second. toGame
 * lists all messages of a kind, which lets the conflict test count its errors at the end.
 */
package io.pelradex.sdk.userdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import io.pelradex.sdk.GameDataTestSupport;
import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.utils.storage.StorageUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest extends GameDataTestSupport {

    /** The player's data is requested from the backend; game states are saved, read back, and read by other players. */
    @Test
    public void userDataAndGameStates() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();

        activity.requestUserData();

        // The wallet arrives as a JSON string inside the message, so it is parsed a second time;
        // currency 1 starts at 100.
        JSONObject available = new JSONObject(awaitToGame("UserDataAvailable", 1));
        assertEquals(100, entry(new JSONObject(available.getString("wallet")), "currencies", 1).getInt("currentBalance"));
        // A fresh player's request carries its wallet with offset 0.
        assertEquals(0, backend.requests("requestUserData").get(0).customData.getJSONObject("playerData").getJSONObject("wallet").getInt("offset"));

        activity.setPrivateGameState("{\"floor\":4}");
        activity.setPublicGameState("{\"rank\":\"thief\"}");
        // Each setter sends its own GameStateUpdated, and the second one, for the public state,
        // reads "public".
        assertEquals("public", awaitToGame("GameStateUpdated", 2));
        assertEquals("{\"floor\":4}", activity.getPrivateGameState());
        assertEquals("{\"rank\":\"thief\"}", activity.getPublicGameState());
        // Each of the two states reaches the backend as its own updateGameState request.
        assertTrue(await(() -> backend.requests("updateGameState").size() == 2, 5000));

        String uid = activity.getPelradexUserId();
        // Asking for the player's own UID and an unknown id returns only the known player's public
        // state, keyed by id; the unknown id is left out instead of being mapped to null.
        activity.getOtherUsersGameState("pelradex", "[\"" + uid + "\",\"stranger\"]");
        JSONObject others = new JSONObject(awaitToGame("OtherUsersGameStateLoaded", 1)).getJSONObject("data");
        assertEquals("{\"rank\":\"thief\"}", others.getString(uid));
        assertFalse(others.has("stranger"));
    }

    /**
     * A second device of the player that has not seen the first one's change gets a sync error;
     * asking for the data then shows the conflict, the data stays locked until the player's choice
     * is merged, and the merged data is the device's.
     */
    @Test
    public void secondDeviceSyncsThroughAMerge() throws Exception {
        consentGiven();
        // The first device adds 25 to currency 1, taking it from 100 to 125, and syncs that to the
        // backend.
        launch().get().addCurrencyToWallet(1, 25, "quest", "reward", "map", "", "first");
        assertTrue(await(() -> backend.requests("updatePlayerData").size() == 1, 5000));
        // Dropping the stored profile, writing a new device id and resetting the singletons make
        // the next launch act as a second device of the same player that has not seen the 125.
        StorageUtil storage = new StorageUtil(RuntimeEnvironment.getApplication());
        storage.remove("spilUserProfile");
        storage.putString("deviceId", "second-device");
        resetSingletons();
        PelradexUnityActivity second = launch().get();

        // The second device's first change is answered with UserDataSyncError.
        second.addCurrencyToWallet(2, 3, "quest", "reward", "map", "", "second");
        awaitToGame("UserDataSyncError", 1);
        second.requestUserData();
        // Requesting the data then brings up the conflict: the remote side has currency 1 at 125,
        // and the local side has only this device's 3 of currency 2.
        JSONObject conflict = new JSONObject(awaitToGame("UserDataMergeConflict", 1));
        JSONObject remoteWallet = conflict.getJSONObject("remoteData").getJSONObject("playerData").getJSONObject("wallet");
        assertEquals(125, entry(remoteWallet, "currencies", 1).getInt("currentBalance"));
        JSONObject localWallet = conflict.getJSONObject("localData").getJSONObject("playerData").getJSONObject("wallet");
        assertEquals(3, entry(localWallet, "currencies", 2).getInt("currentBalance"));
        // While the conflict is open, both this wallet change and the data request are refused,
        // each with a UserDataLockError, two in all.
        second.addCurrencyToWallet(2, 1, "quest", "reward", "map", "", "locked");
        second.requestUserData();
        awaitToGame("UserDataLockError", 2);

        // Merging with the remote data and the remote type resolves the conflict.
        second.mergeUserData(conflict.getJSONObject("remoteData").toString(), "remote");

        JSONObject merged = new JSONObject(awaitToGame("UserDataMergeSuccessful", 1));
        JSONObject wallet = new JSONObject(merged.getString("wallet"));
        // The merged wallet is the remote one, with currency 1 at 125 and currency 2 at 0, so the
        // local 3 is dropped.
        assertEquals(125, entry(wallet, "currencies", 1).getInt("currentBalance"));
        assertEquals(0, entry(wallet, "currencies", 2).getInt("currentBalance"));
        assertEquals("remote", backend.requests("mergeUserData").get(0).customData.getString("mergeType"));
        // A change after the merge syncs normally; the counts staying at one sync error and two
        // lock errors show that it raised neither.
        second.addCurrencyToWallet(1, 5, "quest", "reward", "map", "", "synced");
        assertTrue(await(() -> backend.requests("updatePlayerData").size() == 4, 5000));
        assertEquals(1, toGame("UserDataSyncError").size());
        assertEquals(2, toGame("UserDataLockError").size());
    }

    /**
     * The merge and sync dialogs hand the player's choice on: the merge type to the game, a new
     * request or merge to the backend, which finds no conflict to merge.
     */
    @Test
    public void dialogsHandTheChoiceOn() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();

        // The negative button shows the fourth argument's text, and choosing it reaches the game
        // as the remote merge type.
        activity.showMergeConflictDialog("Which save?", "Two saves differ", "This device", "Cloud", "");
        assertEquals("Cloud", click(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("remote", awaitToGame("UserDataHandleMerge", 1));

        activity.showSyncErrorDialog("Not synced", "Your save is behind", "Retry");
        // Retry on the sync error dialog makes a fresh requestUserData.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(await(() -> backend.requests("requestUserData").size() == 1, 5000));

        // Retry on the merge-failed dialog resends the merge with the given data and type; with no
        // conflict open, the result reaches the game as UserDataSyncError.
        activity.showMergeFailedDialog("Merge failed", "Try again?", "Retry", "{}", "local");
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(await(() -> backend.requests("mergeUserData").size() == 1, 5000));
        assertEquals("local", backend.requests("mergeUserData").get(0).customData.getString("mergeType"));
        awaitToGame("UserDataSyncError", 1);
    }

    /** Clicks the button of the dialog on screen and returns its text. */
    private static String click(int which) {
        // Idling first makes any pending dialog show; the button text is read before the click,
        // because the click may dismiss the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = dialog.getButton(which).getText().toString();
        dialog.getButton(which).performClick();
        return text;
    }
}
