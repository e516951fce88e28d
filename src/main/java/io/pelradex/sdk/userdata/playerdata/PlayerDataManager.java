/*
 * Reads and changes the wallet and inventory held in UserDataManager's user data. getWallet and
 * getInventory serialise them for the game. updateWallet, updateInventoryWithItem and openBundle
 * first check that the catalogue entry and user data exist, then hand the change to
 * PlayerDataOperations with the caller's callbacks. processPlayerDataInit swaps in the server's
 * wallet and inventory and restores their catalogue values. The user data is not cached in a
 * field; it is fetched from UserDataManager on each call.
 */
package io.pelradex.sdk.userdata.playerdata;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataInitialisation;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataOperations;
import io.pelradex.sdk.utils.assets.FileAssetsUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.ArrayList;

/**
 * The player's wallet and inventory: reads them, applies changes through PlayerDataOperations and
 * takes over what the server holds.
 */
public class PlayerDataManager {
    private final Context context;
    public Gson gson;
    public StorageUtil storageUtil;
    public FileAssetsUtil fileAssetsUtil;
    public boolean loadFailedFired;

    public PlayerDataManager(Context context, Gson gson, StorageUtil storageUtil, FileAssetsUtil fileAssetsUtil) {
        this.context = context;
        this.gson = gson;
        this.storageUtil = storageUtil;
        this.fileAssetsUtil = fileAssetsUtil;
    }

    private UserData getUserData() {
        return UserDataManager.getInstance(context).getUserData();
    }

    public String getWallet() {
        UserData userData = getUserData();
        // Returns null rather than an empty JSON value when the user data or its wallet is
        // missing.
        return userData == null || userData.getWallet() == null ? null : userData.getWallet().BuildForJson().toJson(gson).toString();
    }

    public String getInventory() {
        UserData userData = getUserData();
        return userData == null || userData.getInventory() == null ? null : userData.getInventory().BuildForJson().toJson(gson).toString();
    }

    /**
     * The player's entry for the currency; a currency of the game the player has no entry for yet
     * gets one with a balance of 0.
     */
    public PlayerCurrency getPlayerCurrency(int currencyId) {
        UserData userData = getUserData();
        if (userData == null) {
            return null;
        }
        PlayerCurrency playerCurrency = userData.getWallet().getCurrenciesMap().get(currencyId);
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        // An entry is created only for an id the game data knows. Any other id returns null, which
        // updateWallet reports as CurrencyNotFound. For example, if currency 5 is in the catalogue
        // but absent from the wallet, a balance-0 entry is put into the wallet map, so later reads
        // find it. The entry is not saved here.
        if (playerCurrency == null && gameData != null && gameData.getCurrenciesMap().containsKey(currencyId)) {
            playerCurrency = new PlayerCurrency();
            playerCurrency.populateValues(gameData.getCurrenciesMap().get(currencyId));
            userData.getWallet().getCurrenciesMap().put(currencyId, playerCurrency);
        }
        return playerCurrency;
    }

    /**
     * Takes over the server's wallet and inventory, which carry only amounts; the other values
     * stay those the player's entries had, or come from the catalogue for new ones. The player is
     * told when they came from a change made elsewhere.
     */
    public void processPlayerDataInit(Wallet wallet, Inventory inventory, boolean externalChange) {
        UserData userData = getUserData();
        if (userData == null) {
            return;
        }
        // The local wallet and inventory are captured before they are replaced, so their catalogue
        // values can be copied onto the server's entries.
        Wallet localWallet = userData.getWallet();
        Inventory localInventory = userData.getInventory();
        if (wallet != null) {
            userData.setWallet(wallet);
        }
        if (inventory != null) {
            userData.setInventory(inventory);
        }
        userData.Build();
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        for (PlayerCurrency playerCurrency : userData.getWallet().getCurrenciesMap().values()) {
            // The player's earlier entry wins over the catalogue, and an id found in neither keeps
            // only the server's values. For example, if the server sends currency 3 with a balance
            // of 100 and the local wallet has currency 3, its name, limit and other catalogue
            // values are copied over while the balance stays 100, because populateValues leaves
            // the balance alone.
            Currency known = localWallet.getCurrenciesMap().get(playerCurrency.getId());
            if (known == null && gameData != null) {
                known = gameData.getCurrenciesMap().get(playerCurrency.getId());
            }
            if (known != null) {
                playerCurrency.populateValues(known);
            }
        }
        for (PlayerItem playerItem : userData.getInventory().getItemsMap().values()) {
            // Same order for items; populateValues also replaces the item's gacha content with
            // cloned entries.
            Item known = localInventory.getItemsMap().get(playerItem.getId());
            if (known == null && gameData != null) {
                known = gameData.getItemsMap().get(playerItem.getId());
            }
            if (known != null) {
                playerItem.populateValues(known);
            }
        }
        // Saved before the game is told, so the getWallet and getInventory calls in the callback
        // read the new data.
        UserDataManager.getInstance(context).updateUserData(userData);
        if (externalChange) {
            // A server-driven change is reported with the reason "Server Update" and an empty
            // UpdatedUserData.
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated("Server Update", new UpdatedUserData(), getWallet(), getInventory());
        }
    }

    public void processPlayerDataUpdate(Wallet wallet, Inventory inventory) {
        // A server update always counts as an external change, so the game is always told.
        processPlayerDataInit(wallet, inventory, true);
    }

    /**
     * Without a connection the request for user data gets no answer, so the local data is
     * announced to the game as it is.
     */
    public void initialisePlayerDataIfNoInternet(UserData userData) {
        // With a connection, nothing happens here. Containers and missions are sent as Gson JSON
        // of the progress lists fetched with Status.NULL.
        if (userData != null && !io.pelradex.sdk.utils.device.NetworkUtil.isInternetAvailable(context)) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataAvailable(getWallet(), getInventory(),
                    gson.toJson(UserDataManager.getInstance(context).getMissionDataManager().getUserAllContainerProgress(io.pelradex.sdk.userdata.missiondata.MissionDataManager.Status.NULL)),
                    gson.toJson(UserDataManager.getInstance(context).getMissionDataManager().getUserAllMissionProgress(io.pelradex.sdk.userdata.missiondata.MissionDataManager.Status.NULL)));
        }
    }

    /**
     * Drops the stored profile, so the next read starts again from the default player data. With
     * notify set, the game is told.
     */
    public void resetPlayerData(boolean notify) {
        // Without notify, only the stored profile is removed; the user data already loaded in
        // UserDataManager stays as it is. With notify, the data is rebuilt from the bundled
        // assets, saved, and announced with the reason "Reset".
        storageUtil.remove("spilUserProfile");
        if (notify) {
            UserData userData = PlayerDataInitialisation.initUserDataFromAssets(context, gson, fileAssetsUtil);
            UserDataManager.getInstance(context).updateUserData(userData);
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated("Reset", new UpdatedUserData(), getWallet(), getInventory());
        }
    }

    public UpdatedUserData updateInventoryWithItem(int itemId, int amount, String operation, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perks, boolean doNotSend, UserDataCallbacks callbacks) {
        Item item = PelradexGameDataManager.getInstance(context).getItem(itemId);
        UserData userData = getUserData();
        // An unknown item reports ItemNotFound, and a known item without user data reports
        // LoadFailed; both return null. callbacks is used directly, so it must not be null here.
        if (item == null || userData == null) {
            callbacks.userDataError(item == null ? ErrorCodes.ItemNotFound : ErrorCodes.LoadFailed);
            return null;
        }
        return PlayerDataOperations.updateInventoryWithItem(context, userData, item, gson, amount, operation, reason, reasonDetails, location, transactionId, perks, doNotSend, callbacks);
    }

    public UpdatedUserData updateWallet(int currencyId, int amount, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perks, boolean doNotSend, UserDataCallbacks callbacks) {
        PlayerCurrency playerCurrency = getPlayerCurrency(currencyId);
        // getPlayerCurrency returns null both for missing user data and for an unknown currency,
        // so both cases report CurrencyNotFound.
        if (playerCurrency == null) {
            callbacks.userDataError(ErrorCodes.CurrencyNotFound);
            return null;
        }
        return PlayerDataOperations.updateWallet(context, getUserData(), playerCurrency, gson, amount, reason, reasonDetails, location, transactionId, perks, doNotSend, callbacks);
    }

    public void openBundle(int bundleId, int amount, String reason, String reasonDetails, String location, ArrayList<PerkItem> perks, UserDataCallbacks callbacks) {
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        Bundle bundle = gameData == null ? null : gameData.getBundlesMap().get(bundleId);
        // Missing game data and an unknown bundle id are both reported as LoadFailed.
        if (bundle == null) {
            callbacks.userDataError(ErrorCodes.LoadFailed);
            return;
        }
        // The bundle is opened once per unit of amount, each time through a separate call that
        // re-reads the user data. An amount of 3 makes three calls, while 0 or a negative amount
        // opens nothing and reports no error.
        for (int i = 0; i < amount; i++) {
            PlayerDataOperations.openBundle(context, getUserData(), bundle, gson, reason, reasonDetails, location, perks, callbacks);
        }
    }
}
