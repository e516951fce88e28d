/*
 * Tests the wallet and inventory: single changes, limits, bundles, gacha boxes, transaction
 * batches, unique items and resets. Each case is checked in the PlayerDataUpdated or UserDataError
 * message the game gets, in the updatePlayerData requests the backend records, and in the values
 * read back from the activity. Unless changed, currency 1 starts at 100 and item 10 at amount 1,
 * and the worked numbers below begin there. Some tests edit stored JSON by string replacement and
 * relaunch after resetSingletons, so the SDK reads the edited data as if it came from an earlier
 * run.
 */
package io.pelradex.sdk.userdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gamebackend.GameBackend;

import io.pelradex.sdk.GameDataTestSupport;
import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.utils.storage.StorageUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalletAndInventoryTest extends GameDataTestSupport {

    /** Each change of wallet and inventory reaches the game with the request's callback id, is stored, and reaches the backend. */
    @Test
    public void changesAreStoredSentAndSynced() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();

        // The callback id passed last comes back in the game's message, whose currency entry has
        // the new balance 100 + 25 = 125 and the change of 25 as delta.
        activity.addCurrencyToWallet(1, 25, "quest", "reward", "map", "", "tag1");

        JSONObject local = new JSONObject(awaitToGame("PlayerDataUpdated", 1));
        assertEquals("tag1", local.getString("callbackId"));
        assertEquals(125, local.getJSONArray("currencies").getJSONObject(0).getInt("currentBalance"));
        assertEquals(25, local.getJSONArray("currencies").getJSONObject(0).getInt("delta"));
        // The backend gets the wallet with the new balance, not just the delta.
        assertTrue(await(() -> backend.requests("updatePlayerData").size() == 1, 5000));
        GameBackend.Request sent = backend.requests("updatePlayerData").get(0);
        assertEquals(125, entry(sent.customData.getJSONObject("wallet"), "currencies", 1).getInt("currentBalance"));

        // Adding two of item 11 and using one of item 10 each send their own message, and the
        // third message carries tag3.
        activity.addItemToInventory(11, 2, "quest", "reward", "map", "", "tag2");
        activity.subtractItemFromInventory(10, 1, "craft", "used", "map", "", "tag3");
        assertEquals("tag3", new JSONObject(awaitToGame("PlayerDataUpdated", 3)).getString("callbackId"));
        // An explicit updatePlayerData sends a fourth request on top of the three changes'
        // requests.
        activity.updatePlayerData();
        assertTrue(await(() -> backend.requests("updatePlayerData").size() == 4, 5000));

        // The relaunched activity reads everything from storage: 125 of currency 1, two of item 11
        // with the catalogue's name, and item 10 kept at amount 0 instead of being removed.
        resetSingletons();
        PelradexUnityActivity restarted = launch().get();
        assertEquals(125, entry(new JSONObject(restarted.getWallet()), "currencies", 1).getInt("currentBalance"));
        JSONObject inventory = new JSONObject(restarted.getInventory());
        assertEquals(2, entry(inventory, "items", 11).getInt("amount"));
        assertEquals("Lockpick", entry(inventory, "items", 11).getString("name"));
        assertEquals(0, entry(inventory, "items", 10).getInt("amount"));
    }

    /**
     * A balance the wallet's changes since the last sync don't explain is corrected by the
     * backend's update, which the game is told of; the catalogue's values stay.
     */
    @Test
    public void backendUpdateCorrectsTheWallet() throws Exception {
        consentGiven();
        launch().get().addCurrencyToWallet(1, 25, "quest", "reward", "map", "", "a");
        assertTrue(await(() -> backend.requests("updatePlayerData").size() == 1, 5000));
        StorageUtil storage = new StorageUtil(RuntimeEnvironment.getApplication());
        // Raising the stored balance to 5000 leaves a local value that the recorded changes can't
        // explain.
        storage.putString("spilUserProfile", storage.getString("spilUserProfile", null).replace("\"currentBalance\":125", "\"currentBalance\":5000"));
        resetSingletons();
        PelradexUnityActivity activity = launch().get();

        // The next change is answered with the balance the backend holds, 125 + 10 = 135, sent to
        // the game with reason Server Update; delta goes back to 0 and the catalogue's name stays.
        activity.addCurrencyToWallet(1, 10, "quest", "reward", "map", "", "b");

        JSONObject update = new JSONObject(awaitToGame("PlayerDataUpdated", 3));
        assertEquals("Server Update", update.getString("reason"));
        JSONObject coins = entry(new JSONObject(activity.getWallet()), "currencies", 1);
        assertEquals(135, coins.getInt("currentBalance"));
        assertEquals(0, coins.getInt("delta"));
        assertEquals("Coins", coins.getString("name"));
    }

    /** A change the wallet or inventory can't take reaches the game as an error, and nothing is changed or sent. */
    @Test
    public void refusedChangesReachTheGameAsErrorsOnly() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();

        // Three refused changes: taking 500 from 100 is error 4, using item 11 while the player
        // has none is error 5, and the unknown item 99 is error 2; the first two errors carry
        // their callback ids.
        activity.subtractCurrencyFromWallet(1, 500, "shop", "purchase", "store", "", "tagA");
        activity.subtractItemFromInventory(11, 1, "craft", "used", "map", "", "tagB");
        activity.addItemToInventory(99, 1, "quest", "reward", "map", "", "tagC");

        JSONObject notEnough = new JSONObject(awaitToGame("UserDataError", 1));
        assertEquals(4, notEnough.getJSONObject("error").getInt("id"));
        assertEquals("tagA", notEnough.getString("callbackId"));
        JSONObject tooLow = new JSONObject(awaitToGame("UserDataError", 2));
        assertEquals(5, tooLow.getJSONObject("error").getInt("id"));
        assertEquals("tagB", tooLow.getString("callbackId"));
        assertEquals(2, new JSONObject(awaitToGame("UserDataError", 3)).getJSONObject("error").getInt("id"));
        // After settle, the checks show no update message and no request, and the balance is still
        // 100.
        settle();
        assertTrue(toGame("PlayerDataUpdated").isEmpty());
        assertTrue(backend.requests("updatePlayerData").isEmpty());
        assertEquals(100, entry(new JSONObject(activity.getWallet()), "currencies", 1).getInt("currentBalance"));
    }

    /** The limits the game sets cap the balance and the amount, the rest overflowing; the backend is told. */
    @Test
    public void limitsCapBalanceAndAmount() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();

        // Currency 2 is capped at 10 and item 11 at 3: adding 15 gives a balance of 10 with 5
        // reported as overflow, and adding 5 items gives an amount of 3.
        activity.setCurrencyLimit(2, 10);
        activity.setItemLimit(11, 3);
        activity.addCurrencyToWallet(2, 15, "quest", "reward", "map", "", "gems");
        JSONObject gems = new JSONObject(awaitToGame("PlayerDataUpdated", 1)).getJSONArray("currencies").getJSONObject(0);
        assertEquals(10, gems.getInt("currentBalance"));
        assertEquals(5, gems.getInt("overflow"));
        activity.addItemToInventory(11, 5, "quest", "reward", "map", "", "picks");

        JSONObject picks = new JSONObject(awaitToGame("PlayerDataUpdated", 2)).getJSONArray("items").getJSONObject(0);
        assertEquals(3, picks.getInt("amount"));
        // Each limit reaches the backend as its own request carrying the limit value.
        assertTrue(await(() -> backend.requests("setItemLimit").size() == 1 && backend.requests("setCurrencyLimit").size() == 1, 5000));
        assertEquals(10, backend.requests("setCurrencyLimit").get(0).customData.getInt("limit"));
        assertEquals(3, backend.requests("setItemLimit").get(0).customData.getInt("limit"));
    }

    /** A bundle costs its price less the perks' reductions and grants its content plus the perks' additions. */
    @Test
    public void bundleIsPaidLessPerksAndGranted() throws Exception {
        PelradexUnityActivity activity = startWithCatalogue();
        // The perk takes 30 off the currency 1 price and adds 5 of currency 2 to what the bundle
        // grants.
        String perks = "[{\"name\":\"vip\",\"priceReductions\":[{\"currencyId\":1,\"discountValue\":30}],"
                + "\"additions\":[{\"id\":2,\"type\":\"CURRENCY\",\"additionValue\":5}]}]";

        // After the purchase, currency 1 is at 50 and currency 2 at 15, including the perk's 5;
        // the message names the bundle and the perks, and the backend request carries the bundle
        // id.
        activity.buyBundle(101, "shop", "purchase", "store", "", perks, "pouch");

        JSONObject bought = new JSONObject(awaitToGame("PlayerDataUpdated", 1));
        assertEquals(101, bought.getInt("bundleId"));
        assertEquals("vip", bought.getJSONArray("perkItems").getJSONObject(0).getString("name"));
        JSONObject wallet = new JSONObject(bought.getString("wallet"));
        assertEquals(50, entry(wallet, "currencies", 1).getInt("currentBalance"));
        assertEquals(15, entry(wallet, "currencies", 2).getInt("currentBalance"));
        assertTrue(await(() -> backend.requests("updatePlayerData").size() == 1, 5000));
        assertEquals(101, backend.requests("updatePlayerData").get(0).customData.getInt("bundleId"));

        // Buying again without perks fails with error 4, the same id as a wallet too low to pay.
        activity.buyBundle(101, "shop", "purchase", "store", "", null, "pouch2");
        assertEquals(4, new JSONObject(awaitToGame("UserDataError", 1)).getJSONObject("error").getInt("id"));
    }

    /** A bundle the player can pay in one of its currencies but not in the other is refused and charges nothing. */
    @Test
    public void bundleNotPaidInFullChargesNothing() throws Exception {
        consentGiven();
        // The game data is read through the activity before its stored copy is edited.
        launch().get().getPelradexGameData();
        StorageUtil storage = new StorageUtil(RuntimeEnvironment.getApplication());
        // String.replace changes every match, so each price list ending in 50 of currency 1 also
        // asks for 5 of currency 2.
        storage.putString("spilGameData", storage.getString("spilGameData", null).replace("\"value\":50}]", "\"value\":50},{\"currencyId\":2,\"value\":5}]"));
        resetSingletons();
        PelradexUnityActivity activity = launch().get();

        // Bundle 100 can be paid in currency 1 but not in currency 2, so it fails with error 4 and
        // currency 1 stays at 100, with no part charged.
        activity.buyBundle(100, "shop", "purchase", "store", "", null, "starter");

        assertEquals(4, new JSONObject(awaitToGame("UserDataError", 1)).getJSONObject("error").getInt("id"));
        assertEquals(100, entry(new JSONObject(activity.getWallet()), "currencies", 1).getInt("currentBalance"));
    }

    /** A gacha box draws its content by weight, the perks' weights replacing the box's but not the catalogue's; without a box it is an error. */
    @Test
    public void gachaDrawsByWeight() throws Exception {
        PelradexUnityActivity activity = startWithCatalogue();
        // The box is first put in the inventory as item 20.
        activity.addItemToInventory(20, 1, "quest", "reward", "map", "", "crate");

        // The lucky perk sets item 11's weight to 0, so item 11 can't be drawn; the draw lands at
        // position 1 and gives 5 of currency 2.
        activity.openGacha(20, "crate", "open", "map", "[{\"name\":\"lucky\",\"gachaWeights\":[{\"id\":11,\"type\":\"ITEM\",\"weight\":0}]}]", "open1");

        JSONObject opened = new JSONObject(awaitToGame("PlayerDataUpdated", 2));
        assertEquals("open1", opened.getString("callbackId"));
        assertEquals(20, opened.getInt("gachaId"));
        assertEquals(1, opened.getInt("gachaPosition"));
        assertEquals(5, entry(new JSONObject(opened.getString("wallet")), "currencies", 2).getInt("currentBalance"));
        // The opened box is gone from the inventory, while the catalogue's box content keeps its
        // weight of 3, so the perk changed only this draw.
        assertNull(entry(new JSONObject(opened.getString("inventory")), "items", 20));
        assertEquals(3, entry(new JSONObject(activity.getPelradexGameData()), "items", 20).getJSONArray("content").getJSONObject(0).getInt("weight"));

        // With the box used up, a second opening fails with error 9.
        activity.openGacha(20, "crate", "open", "map", null, "open2");
        assertEquals(9, new JSONObject(awaitToGame("UserDataError", 1)).getJSONObject("error").getInt("id"));
    }

    /** A batch of changes is applied as one: one update to the backend and one answer to the game; an invalid batch changes nothing. */
    @Test
    public void transactionBatchIsOneUpdate() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();
        // The batch adds 10 to currency 1, uses one of item 10, adds 3 of item 11, then takes 4
        // from currency 1.
        String batch = "[{\"source\":\"Wallet\",\"operation\":\"Add\",\"type\":\"Currency\",\"entityId\":1,\"amount\":10},"
                + "{\"source\":\"Inventory\",\"operation\":\"Subtract\",\"type\":\"Item\",\"entityId\":10,\"amount\":1},"
                + "{\"source\":\"Inventory\",\"operation\":\"Add\",\"type\":\"Item\",\"entityId\":11,\"amount\":3},"
                + "{\"source\":\"Wallet\",\"operation\":\"Subtract\",\"type\":\"Currency\",\"entityId\":1,\"amount\":4}]";

        activity.processUserDataTransactions(batch, "shop", "batch", "store", "", "tagT");

        // One message covers the whole batch: currency 1 goes to 100 + 10 - 4 = 106 with delta 6,
        // item 10 from 1 to 0, and item 11 to 3; one backend request follows.
        JSONObject updated = new JSONObject(awaitToGame("PlayerDataUpdated", 1));
        assertEquals("tagT", updated.getString("callbackId"));
        assertEquals(106, entry(updated, "currencies", 1).getInt("currentBalance"));
        assertEquals(6, entry(updated, "currencies", 1).getInt("delta"));
        assertEquals(0, entry(updated, "items", 10).getInt("amount"));
        assertEquals(3, entry(updated, "items", 11).getInt("amount"));
        assertTrue(await(() -> backend.requests("updatePlayerData").size() == 1, 5000));

        // With the subtraction raised to 400, the batch can't be paid from 116, so it fails as a
        // whole with error 10, and the balance stays at 106 without the batch's add.
        activity.processUserDataTransactions(batch.replace("\"amount\":4", "\"amount\":400"), "shop", "batch", "store", "", "tagU");
        JSONObject refused = new JSONObject(awaitToGame("UserDataError", 1));
        assertEquals(10, refused.getJSONObject("error").getInt("id"));
        assertEquals("tagU", refused.getString("callbackId"));
        assertEquals(106, entry(new JSONObject(activity.getWallet()), "currencies", 1).getInt("currentBalance"));
    }

    /** A unique item made from the catalogue is added once, updated and removed. */
    @Test
    public void uniqueItemsAreAddedUpdatedAndRemoved() throws Exception {
        PelradexUnityActivity activity = startWithCatalogue();
        // The unique item is made from catalogue id 12 with the given properties and gets a
        // uniqueId used below.
        JSONObject mask = new JSONObject(activity.createUniqueItem(12, "{\"color\":\"red\"}"));
        String uniqueId = mask.getString("uniqueId");

        // The first add is announced with status CREATE, and adding the same unique item again is
        // error 7.
        activity.addUniqueItemToInventory(mask.toString(), "heist", "loot", "bank", "", "u1");
        assertEquals("CREATE", new JSONObject(awaitToGame("PlayerDataUpdated", 1)).getJSONArray("uniqueItems").getJSONObject(0).getString("status"));
        activity.addUniqueItemToInventory(mask.toString(), "heist", "loot", "bank", "", "u2");
        assertEquals(7, new JSONObject(awaitToGame("UserDataError", 1)).getJSONObject("error").getInt("id"));

        // After a property is changed and the item updated, the inventory holds the same uniqueId
        // with the new value.
        mask.getJSONObject("uniqueProperties").put("color", "blue");
        activity.updateUniqueItemFromInventory(mask.toString(), "shop", "paint", "garage", "", "u3");
        awaitToGame("PlayerDataUpdated", 2);
        JSONObject held = new JSONObject(activity.getInventory()).getJSONArray("uniqueItems").getJSONObject(0);
        assertEquals(uniqueId, held.getString("uniqueId"));
        assertEquals("blue", held.getJSONObject("uniqueProperties").getString("color"));

        // Removing reports status REMOVE with amount 0.
        activity.removeUniqueItemFromInventory(mask.toString(), "shop", "sold", "garage", "", "u4");
        JSONObject removed = new JSONObject(awaitToGame("PlayerDataUpdated", 3)).getJSONArray("uniqueItems").getJSONObject(0);
        assertEquals("REMOVE", removed.getString("status"));
        assertEquals(0, removed.getInt("amount"));
    }

    /** The resets bring the wallet and the inventory back to the catalogue's initial values. */
    @Test
    public void resetsReturnToInitialValues() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();
        activity.addCurrencyToWallet(1, 50, "quest", "reward", "map", "", "c");
        activity.addItemToInventory(11, 2, "quest", "reward", "map", "", "i");
        awaitToGame("PlayerDataUpdated", 2);

        // Resetting the wallet brings currency 1 back to 100 and leaves the inventory's two of
        // item 11 alone.
        activity.resetWallet();
        assertEquals("Reset", new JSONObject(awaitToGame("PlayerDataUpdated", 3)).getString("reason"));
        assertEquals(100, entry(new JSONObject(activity.getWallet()), "currencies", 1).getInt("currentBalance"));
        assertEquals(2, entry(new JSONObject(activity.getInventory()), "items", 11).getInt("amount"));

        // Resetting the inventory removes item 11 and brings item 10 back to 1; the two changes
        // and the two resets make four backend requests.
        activity.resetInventory();
        awaitToGame("PlayerDataUpdated", 4);
        assertNull(entry(new JSONObject(activity.getInventory()), "items", 11));
        assertEquals(1, entry(new JSONObject(activity.getInventory()), "items", 10).getInt("amount"));
        assertTrue(await(() -> backend.requests("updatePlayerData").size() == 4, 5000));
    }
}
