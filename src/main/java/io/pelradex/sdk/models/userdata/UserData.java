/*
 * Aggregates inventory, wallet, mission data, public and private game state, metadata and a
 * version list so they can be prepared and copied as one unit. Build turns the list form of wallet
 * currencies, inventory items and unique items into maps keyed by id, so it must run after those
 * lists are filled and before anything reads the maps. clone makes an independent copy by calling
 * each part's own clone, copying metadata field by field and putting the version entries into a
 * new list.
 */
package io.pelradex.sdk.models.userdata;

import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.gamestate.GameState;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class UserData {
    private Inventory inventory;
    private MissionData missionData;
    private GameState privateGameState;
    private String provider;
    private GameState publicGameState;
    private UserDataMeta userDataMeta;
    private ArrayList<UserDataVersion> userDataVersions;
    private String userID;
    /**
     * The constructor sets this to false, nothing in this class sets it true, and clone leaves the
     * copy's flag at false.
     */
    public boolean updated;
    private Wallet wallet;

    /**
     * Moves each list entry into its map under its id, then empties the list so each entry is held
     * only in the map. When two entries share an id the later one wins, e.g. currencies [A id 3, B
     * id 3] leave only B under key 3. A null wallet or inventory is skipped, and a second call
     * finds empty lists and leaves the maps unchanged.
     */
    public void Build()
    {
        if (wallet!=null) {
            for (PlayerCurrency playerCurrency:wallet.getCurrencies()) {
                wallet.getCurrenciesMap().put(playerCurrency.getId(),playerCurrency);
            }
            wallet.getCurrencies().clear();
        }
        if(inventory!=null)
        {
            for (PlayerItem itemQuantity:inventory.getItems()) {
                inventory.getItemsMap().put(itemQuantity.getId(),itemQuantity);
            }
            inventory.getItems().clear();

            for (UniquePlayerItem uniquePlayerItem:inventory.getUniqueItems()) {
                // Unique items are keyed by getUniqueId rather than getId; a null unique id would
                // make the ConcurrentHashMap put throw.
                inventory.getUniqueItemsMap().put(uniquePlayerItem.getUniqueId(),uniquePlayerItem);
            }
            inventory.getUniqueItems().clear();
        }
    }

    /**
     * Nested parts are copied through their own clone and null parts stay null, while userID and
     * provider are immutable strings shared as is. The version list becomes a new ArrayList
     * holding the same UserDataVersion objects, so a change to an element shows in both copies but
     * adding or removing does not.
     */
    @Override
    public UserData clone() {
        UserData userDataClone = new UserData();
        userDataClone.setUserID(this.userID);
        userDataClone.setProvider(this.provider);

        // Clone publicGameState jeśli nie jest null
        userDataClone.setPublicGameState(this.publicGameState != null ? publicGameState.clone() : null);

        // Clone privateGameState jeśli nie jest null
        userDataClone.setPrivateGameState(this.privateGameState != null ? privateGameState.clone() : null);

        // Clone wallet jeśli nie jest null
        userDataClone.setWallet(this.wallet != null ? wallet.clone() : null);

        // Clone inventory jeśli nie jest null
        userDataClone.setInventory(this.inventory != null ? inventory.clone() : null);

        // Clone missionData jeśli nie jest null
        userDataClone.setMissionData(this.missionData !=null ? missionData.clone():null);

        // Clone userDataVersions
        userDataClone.setUserDataVersions(new ArrayList<>(this.userDataVersions));

        // Only these five fields are carried into the fresh UserDataMeta, so any other field of
        // that class keeps its default on the clone until it is added here.
        if (userDataMeta!=null) {
            userDataClone.setUserDataMeta(new UserDataMeta());

            userDataClone.getUserDataMeta().serverTime = userDataMeta.serverTime;
            userDataClone.getUserDataMeta().clientTime = userDataMeta.clientTime;
            userDataClone.getUserDataMeta().timezoneOffset = userDataMeta.timezoneOffset;
            userDataClone.getUserDataMeta().deviceModel = userDataMeta.deviceModel;
            userDataClone.getUserDataMeta().appVersion = userDataMeta.appVersion;
        }

        return userDataClone;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public MissionData getMissionData() {
        return this.missionData;
    }

    public GameState getPrivateGameState() {
        return this.privateGameState;
    }

    public String getProvider() {
        return this.provider;
    }

    public GameState getPublicGameState() {
        return this.publicGameState;
    }

    public UserDataMeta getUserDataMeta() {
        return this.userDataMeta;
    }

    public ArrayList<UserDataVersion> getUserDataVersions() {
        return this.userDataVersions;
    }

    public String getUserID() {
        return this.userID;
    }

    public Wallet getWallet() {
        return this.wallet;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public void setMissionData(MissionData missionData) {
        this.missionData = missionData;
    }

    public void setPrivateGameState(GameState privateGameState) {
        this.privateGameState = privateGameState;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setPublicGameState(GameState publicGameState) {
        this.publicGameState = publicGameState;
    }

    public void setUserDataMeta(UserDataMeta userDataMeta) {
        this.userDataMeta = userDataMeta;
    }

    public void setUserDataVersions(ArrayList<UserDataVersion> userDataVersions) {
        this.userDataVersions = userDataVersions;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    public UserData() {
        // Starts with an empty version list so getUserDataVersions and clone have a list before
        // one is set; the other parts stay null.
        this.userDataVersions = new ArrayList();
        this.updated=false;
    }
}
