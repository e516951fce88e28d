/*
 * Keeps the player's profile (wallet, inventory, private and public game state, mission data,
 * metadata and per-device version counters) as one UserData object that is cached in memory and
 * stored as a single JSON string, and syncs it with a server through UserDataEvent.
 * requestUserData builds a request from the local wallet and inventory offsets and the device
 * versions. processRequestUserData and processMergeUserData fold the server's answers into the
 * cached object, save it with updateUserData and report through the SDK's user-data callbacks. On
 * a conflict, processMergeConflict hands matching local and remote JSON to the game, the dialogs
 * let the player choose local, remote or merge, and mergeUserData applies that choice and reports
 * it back. One lazily created instance owns the shared userData field; only getUserData and
 * updateUserData are synchronized.
 */
package io.pelradex.sdk.userdata;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.R;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.PelradexSDKBase;
import io.pelradex.sdk.events.internal.UserDataEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.UserDataMeta;
import io.pelradex.sdk.models.userdata.UserDataVersion;
import io.pelradex.sdk.models.userdata.gamestate.GameState;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.gamestate.GameStateManager;
import io.pelradex.sdk.userdata.missiondata.MissionDataManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataInitialisation;
import io.pelradex.sdk.utils.dialog.MaterialDialog;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton manager; the public show*, merge and request entry points return early when the
 * "userData" feature is disabled.
 */
public class UserDataManager {
    /**
     * Feature key checked with FeaturesUtil.isFeatureEnabled before any request, merge or dialog
     * is started.
     */
    public static final String FEATURE_NAME = "userData";
    /**
     * These key constants name sections both in outgoing event custom data and in the merge JSON
     * that mergeUserData parses, so changing one changes both formats.
     */
    public static final String PlayerData = "playerData";
    public static final String GameState = "gameState";
    public static final String MissionData = "missionData";
    public static final String MetaData = "metaData";
    public static final String Wallet = "wallet";
    public static final String Inventory = "inventory";
    public static final String GameStates = "gameStates";
    public static final String Data = "data";
    public static final String GameStateAccess = "access";
    public static final String PublicGameStateAccess = "public";
    public static final String PrivateGameStateAccess = "private";
    /**
     * Sent per wallet and per inventory in the request so the server knows how far the local copy
     * has progressed.
     */
    public static final String Offset = "offset";
    /**
     * Merge type strings; mergeUserData applies the payload locally for any type except Local, and
     * the dialogs pass one of Local, Remote or Merge to the callbacks.
     */
    public static final String MergeType = "mergeType";
    public static final String Remote = "remote";
    public static final String Local = "local";
    public static final String Merge = "merge";
    public static final String DeviceVersions = "deviceVersions";
    /**
     * Monitor for the double-checked creation in getInstance.
     */
    private static final Object lock = new Object();
    /**
     * Volatile so a thread that sees a non-null instance outside the lock also sees its fully
     * built fields.
     */
    private static volatile UserDataManager mInstance;
    private Context context;
    /**
     * Device versions from the last merge conflict; mergeUserData reports them as the "remote"
     * versions, and processMergeUserData clears them once a merge succeeds.
     */
    private ArrayList<UserDataVersion> remoteUserDataVersions;
    private PlayerDataManager playerDataManager;
    private GameStateManager gameStateManager;
    private MissionDataManager missionDataManager;
    /**
     * Cached profile; null until getUserData loads it, and set back to null by resetUserData.
     */
    private UserData userData;

    /**
     * The player data manager must exist before getUserData runs, because loading reads its
     * storage, Gson and asset helpers; at this point the cache is still null, so getUserData loads
     * from storage or assets.
     */
    private UserDataManager(Context context) {
        this.context = context;
        this.playerDataManager = new PlayerDataManager(
                context,
                PelradexSDK.getInstance(context).getGson(),
                PelradexSDK.getInstance(context).getStorageUtil(),
                PelradexSDKBase.getFileAssetsUtil());
        this.gameStateManager = new GameStateManager(context);
        this.missionDataManager = new MissionDataManager(context);
        this.userData = getUserData();
    }

    /**
     * Always requests the private game state; the public one is added only when userData has both
     * a user id and a provider, e.g. a profile with user id but no provider sends ["private"]
     * only.
     */
    private void generateGameStateRequest(UserDataEvent event, UserData userData) {
        JsonObject gsRequest = new JsonObject();
        JsonArray gsAccess = new JsonArray();
        gsAccess.add(PrivateGameStateAccess);
        if (userData != null && userData.getUserID() != null && userData.getProvider() != null) {
            gsAccess.add(PublicGameStateAccess);
        }

        gsRequest.add(GameStateAccess, gsAccess);
        event.addCustomData(GameState, gsRequest);
    }

    /**
     * An empty object is enough to ask for mission data; no offsets or filters are sent.
     */
    private void generateMissionDataRequest(UserDataEvent event) {
        JsonObject missionDataRequest = new JsonObject();
        event.addCustomData(MissionData, missionDataRequest);
    }

    /**
     * Sends the current wallet and inventory offsets; userData and both its wallet and inventory
     * must be non-null, since they are dereferenced without checks.
     */
    private void generatePlayerDataRequest(UserDataEvent event, UserData userData) {
        JsonObject playerDataRequest = new JsonObject();
        JsonObject wallet = new JsonObject();
        wallet.addProperty(Offset, userData.getWallet().getOffset());
        playerDataRequest.add(Wallet, wallet);
        JsonObject inventory = new JsonObject();
        inventory.addProperty(Offset, userData.getInventory().getOffset());
        playerDataRequest.add(Inventory, inventory);

        event.addCustomData(PlayerData, playerDataRequest);
    }

    /**
     * Double-checked lazy creation; the context from the first successful call is kept, and
     * contexts passed on later calls are ignored until resetUserData drops the instance.
     */
    public static UserDataManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new UserDataManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the entry in userData's version list whose device id equals this device's id, as the
     * same object held in the list. If none matches, a fresh version-0 entry is returned that is
     * not added to the list.
     */
    private UserDataVersion getUserDataVersion(UserData userData) {
        String deviceId = UserIDGenerator.getUniqueDeviceId(context);
        for(int i = 0; i < userData.getUserDataVersions().size(); i++) {
            if(userData.getUserDataVersions().get(i).getDeviceId().equals(deviceId)) {
                return userData.getUserDataVersions().get(i);
            }
        }

        UserDataVersion userDataVersion = new UserDataVersion();
        userDataVersion.setDeviceId(deviceId);
        userDataVersion.setVersion(0);

        return userDataVersion;
    }

    /**
     * Turns the list into a device-id-to-version map, e.g. [{A,3},{B,5}] becomes {"A":3,"B":5}; an
     * empty list gives {}, and a repeated device id keeps the later entry's version.
     */
    public JsonObject createUserDataVersionsJson(ArrayList<UserDataVersion> userDataVersions) {
        JsonObject outObj = new JsonObject();
        for (UserDataVersion userDataVersion : userDataVersions) {
            outObj.addProperty(userDataVersion.getDeviceId(), userDataVersion.getVersion());
        }

        return outObj;
    }

    public GameStateManager getGameStateManager() {
        return gameStateManager;
    }

    public MissionDataManager getMissionDataManager() {
        return missionDataManager;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    /**
     * Returns the cache if set; otherwise loads the saved JSON string, or, on first run, builds
     * the profile from bundled assets and saves it at once so later starts load from storage.
     * Shares this instance's monitor with updateUserData.
     */
    public synchronized UserData getUserData() {
        UserData userData_tmp = userData;
        if (userData_tmp == null) {
            // A null result means no profile has been saved under this key yet.
            String userDataJson = playerDataManager.storageUtil.getString("spilUserProfile", null);
            if (userDataJson != null) {
                userData_tmp = PlayerDataInitialisation.initUserDataFromPrefs(context, playerDataManager.gson, userDataJson);
            } else {
                userData_tmp = PlayerDataInitialisation.initUserDataFromAssets(context, playerDataManager.gson, playerDataManager.fileAssetsUtil);
                playerDataManager.storageUtil.putString("spilUserProfile", playerDataManager.gson.toJson(userData_tmp));
            }
            // Cached only here, so a failed or null initialisation is retried on the next call.
            userData = userData_tmp;
        }
        return userData_tmp;
    }

    /**
     * Applies a chosen merge payload and reports it. The JSON must hold playerData, gameState and
     * missionData objects. Currencies and items are rebuilt to a fixed set of fields; for any type
     * other than Local the payload replaces the local profile, which is then saved. Finally an
     * event carrying the payload, the device versions and the merge type is sent.
     */
    public void mergeUserData(String userData, String mergeType) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        UserData localUserData = getUserData();
        UserDataEvent userDataEvent = new UserDataEvent(context);
        try {
            // With no local profile the payload is only passed to the merge-failed callback; if
            // the string itself does not parse, the JSONException is caught below and the event is
            // still sent with just the merge type.
            if (localUserData == null) {
                JSONObject jsonMerge = new JSONObject(userData);
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataMergeFailed(jsonMerge, mergeType);
                return;
            }
            // Marks the event as a merge before any parsing, so it keeps that mark even if parsing
            // later fails.
            userDataEvent.setMergeUserData();
            JSONObject rootObj = new JSONObject(userData);
            // getJSONObject throws JSONException when a section is missing, which skips everything
            // up to the catch.
            JSONObject playerDataObj = rootObj.getJSONObject(PlayerData);
            JSONObject gameStateObj = rootObj.getJSONObject(GameState);
            JSONObject missionDataObj = rootObj.getJSONObject(MissionData);
            JSONObject walletObj = playerDataObj.getJSONObject(Wallet);
            JSONArray walletArr = new JSONArray();

            // Each currency is copied with only id, optional name, type, currentBalance and delta;
            // any other fields are dropped, and a missing required field or non-numeric value
            // throws JSONException.
            for (int i = 0; i < walletObj.getJSONArray("currencies").length(); i++) {
                JSONObject wal = new JSONObject();
                wal.put("id", walletObj.getJSONArray("currencies").getJSONObject(i).getInt("id"));
                if(walletObj.getJSONArray("currencies").getJSONObject(i).has("name"))
                    wal.put("name", walletObj.getJSONArray("currencies").getJSONObject(i).getString("name"));
                wal.put("type", walletObj.getJSONArray("currencies").getJSONObject(i).getInt("type"));
                wal.put("currentBalance", walletObj.getJSONArray("currencies").getJSONObject(i).getInt("currentBalance"));
                wal.put("delta", walletObj.getJSONArray("currencies").getJSONObject(i).getInt("delta"));
                walletArr.put(wal);

            }

            // The rebuilt array replaces the original so the later Gson parse and the sent event
            // both see the trimmed currencies.
            walletObj.remove("currencies");
            walletObj.put("currencies", walletArr);
            JSONObject inventoryObj = playerDataObj.getJSONObject(Inventory);
            JSONArray inventoryArr = new JSONArray();
            JSONArray inventoryUniqueArr = new JSONArray();

            // Items are trimmed the same way to id, optional name, type, amount, delta and value.
            for (int i = 0; i < inventoryObj.getJSONArray("items").length(); i++) {
                JSONObject inv = new JSONObject();
                inv.put("id", inventoryObj.getJSONArray("items").getJSONObject(i).getInt("id"));
                if(inventoryObj.getJSONArray("items").getJSONObject(i).has("name"))
                    inv.put("name", inventoryObj.getJSONArray("items").getJSONObject(i).getString("name"));
                inv.put("type", inventoryObj.getJSONArray("items").getJSONObject(i).getInt("type"));
                inv.put("amount", inventoryObj.getJSONArray("items").getJSONObject(i).getInt("amount"));
                inv.put("delta", inventoryObj.getJSONArray("items").getJSONObject(i).getInt("delta"));
                inv.put("value", inventoryObj.getJSONArray("items").getJSONObject(i).getInt("value"));
                inventoryArr.put(inv);

            }

            inventoryObj.remove("items");
            inventoryObj.put("items", inventoryArr);


            // Unique items also keep uniqueId, status and the uniqueProperties object, all of
            // which are required here.
            for (int i = 0; i < inventoryObj.getJSONArray("uniqueItems").length(); i++) {


                JSONObject inv = new JSONObject();
                inv.put("uniqueId", inventoryObj.getJSONArray("uniqueItems").getJSONObject(i).getString("uniqueId"));
                inv.put("id", inventoryObj.getJSONArray("uniqueItems").getJSONObject(i).getInt("id"));
                if(inventoryObj.getJSONArray("uniqueItems").getJSONObject(i).has("name"))
                    inv.put("name", inventoryObj.getJSONArray("uniqueItems").getJSONObject(i).getString("name"));
                inv.put("type", inventoryObj.getJSONArray("uniqueItems").getJSONObject(i).getInt("type"));
                inv.put("amount", inventoryObj.getJSONArray("uniqueItems").getJSONObject(i).getInt("amount"));
                inv.put("delta", inventoryObj.getJSONArray("uniqueItems").getJSONObject(i).getInt("delta"));
                inv.put("status", inventoryObj.getJSONArray("uniqueItems").getJSONObject(i).getString("status"));
                inv.put("uniqueProperties", inventoryObj.getJSONArray("uniqueItems").getJSONObject(i).getJSONObject("uniqueProperties"));
                inventoryUniqueArr.put(inv);

            }
            inventoryObj.remove("uniqueItems");
            inventoryObj.put("uniqueItems", inventoryUniqueArr);

            // Local keeps the device's profile untouched and only reports the choice; Remote and
            // Merge overwrite wallet, inventory, game states and mission data with the payload.
            if (!mergeType.equals(Local)) {
                JSONArray gameStateArr = gameStateObj.getJSONArray("gameStates");
                JSONArray containerProgress = missionDataObj.getJSONArray("containerProgress");
                JSONArray missionProgress = missionDataObj.getJSONArray("missionProgress");
                // The trimmed JSON is parsed into model objects with the player data manager's
                // Gson instance.
                Wallet wallet = playerDataManager.gson.fromJson(walletObj.toString(), Wallet.class);
                Inventory finalInventory = playerDataManager.gson.fromJson(inventoryObj.toString(), Inventory.class);

                localUserData.setWallet(wallet);
                PelradexGameData pelradexGameData = PelradexGameDataManager.getInstance(context).getGameData();
                // Mark items that the game data defines as gacha as gacha items
                for (PlayerItem playerItem : finalInventory.getItems()) {
                    // Gacha status comes from the game data catalog by item id; with no game data
                    // or an unknown id nothing is marked, and flags are only ever set, never
                    // cleared.
                    Item item = pelradexGameData != null ? pelradexGameData.getItemsMap().get(playerItem.getId()) : null;
                    if (item != null && item.isGacha()){
                        playerItem.setGacha(true);
                    }
                }
                // Unique entries whose catalog item is gacha are flagged as both gacha and unique.
                for (UniquePlayerItem playerItem : finalInventory.getUniqueItems()) {
                    Item item = pelradexGameData != null ? pelradexGameData.getItemsMap().get(playerItem.getId()) : null;
                    if (item != null && item.isGacha()){
                        playerItem.setGacha(true);
                        playerItem.setUnique(true);
                    }
                }

                localUserData.setInventory(finalInventory);
                localUserData.Build();

                // Each game state is sorted by its access field; entries with any other access
                // value are ignored, and a later entry with the same access replaces an earlier
                // one.
                for (int i = 0; i < gameStateArr.length(); i++) {
                    GameState gameState = playerDataManager.gson.fromJson(gameStateArr.getJSONObject(i).toString(), GameState.class);

                    if (gameState.getAccess().equals(this.PrivateGameStateAccess)) {
                        localUserData.setPrivateGameState(gameState);
                    } else if (gameState.getAccess().equals(this.PublicGameStateAccess)) {
                        localUserData.setPublicGameState(gameState);
                    }
                }

                // Container and mission progress lists are emptied and refilled, so the payload
                // fully replaces local mission progress.
                localUserData.getMissionData().getContainerProgress().clear();
                for (int i = 0; i < containerProgress.length(); i++) {
                    ContainerProgress containerProgress1 = playerDataManager.gson.fromJson(containerProgress.getJSONObject(i).toString(), ContainerProgress.class);
                    localUserData.getMissionData().getContainerProgress().add(containerProgress1);
                }

                localUserData.getMissionData().getMissionProgress().clear();
                // Each entry's progress object is parsed again into a Gson JsonObject and set
                // explicitly; an entry without a progress object throws JSONException.
                JsonParser parser = new JsonParser();
                for (int i = 0; i < missionProgress.length(); i++) {
                    MissionProgress missionProgress1 = playerDataManager.gson.fromJson(missionProgress.getJSONObject(i).toString(), MissionProgress.class);
                    JsonObject progress = (JsonObject) parser.parse(missionProgress.getJSONObject(i).getJSONObject("progress").toString());
                    missionProgress1.setProgress(progress);
                    localUserData.getMissionData().getMissionProgress().add(missionProgress1);
                }

                // Stamps metadata (clientTime among it) before the profile is saved.
                localUserData = updateUserDataMeta(localUserData);

                updateUserData(localUserData);
            }

            // The event gets the trimmed player data and the game state as received.
            userDataEvent.addCustomData(PlayerData, playerDataObj);
            userDataEvent.addCustomData(GameState, gameStateObj);

            // Statuses are reported with underscores turned into spaces, e.g. "a_b" becomes "a b",
            // the reverse of the change made in processMergeConflict; each status must be
            // non-null.
            MissionData missionDataFinal = playerDataManager.gson.fromJson(missionDataObj.toString(), MissionData.class);

            for (ContainerProgress progress : missionDataFinal.getContainerProgress()) {
                progress.setStatus(progress.getStatus().replace("_", " "));
            }
            for (MissionProgress progress : missionDataFinal.getMissionProgress()) {
                progress.setStatus(progress.getStatus().replace("_", " "));
            }
            userDataEvent.addCustomData(MissionData, new JSONObject(playerDataManager.gson.toJson(missionDataFinal)));

            // The "remote" side is the version list stored by the last merge conflict, or {} when
            // none is stored.
            JsonObject deviceVersions = new JsonObject();
            deviceVersions.add(Local, createUserDataVersionsJson(localUserData.getUserDataVersions()));
            deviceVersions.add(Remote, remoteUserDataVersions != null ? createUserDataVersionsJson(remoteUserDataVersions) : createUserDataVersionsJson(new ArrayList<>()));
            userDataEvent.addCustomData(DeviceVersions, deviceVersions);

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        userDataEvent.addCustomData(MergeType, mergeType);
        PelradexSDK.getInstance(context).trackEvent(userDataEvent, null);
    }

    /**
     * Only logs; no state changes and no callback.
     */
    public void processDroppedResponse(String message) {
        LoggingUtil.e("Update event dropped. Message: " + message);
    }

    /**
     * Forwards straight to the lock-error callback with no local changes.
     */
    public void processLockError() {
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataLockError();
    }

    /**
     * Builds two JSON objects of the same shape, playerData, gameState, missionData and metaData,
     * one from the cached profile and one from the server's copy. Remote currencies and items get
     * their display fields from the game data catalog first. The remote device versions are stored
     * for mergeUserData. The callback fires even if building either side failed partway.
     */
    public void processMergeConflict(Wallet remoteWallet, Inventory remoteInventory, MissionData remoteMissionData, String remoteGameStateData, ArrayList<UserDataVersion> deviceVersions, UserDataMeta missionDataMeta) {
        JSONObject localData = new JSONObject();
        JSONObject remoteData = new JSONObject();
        Gson gson = playerDataManager.gson;
        UserData localUserData = getUserData();
        PelradexGameData pelradexGameData = PelradexGameDataManager.getInstance(context).getGameData();

        // Catalog lookups below need game data, so without it or a profile only an error callback
        // is sent.
        if (localUserData == null || pelradexGameData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        Wallet localWallet = localUserData.getWallet();
        localWallet = localWallet.BuildForJson();
        Inventory localInventory = localUserData.getInventory();
        localInventory = localInventory.BuildForJson();

        GameState tmpPrivateGS = null;
        GameState tmpPublicGS = null;

        tmpPrivateGS = localUserData.getPrivateGameState();
        tmpPublicGS = localUserData.getPublicGameState();
        MissionData localMissionData = localUserData.getMissionData();
        UserDataMeta userDataMeta = localUserData.getUserDataMeta();
        final GameState privateGS = tmpPrivateGS;
        final GameState publicGS = tmpPublicGS;

        try {
            JSONObject playerDataObject = new JSONObject();
            playerDataObject.put(Wallet, localWallet.toJson(gson));
            playerDataObject.put(Inventory, localInventory.toJson(gson));
            localData.put(PlayerData, playerDataObject);

            // A missing game state becomes an empty object, so the array always holds two entries,
            // private first and public second.
            JSONObject privateGSObj = new JSONObject();
            if (privateGS != null) {
                privateGSObj.put(GameStateAccess, PrivateGameStateAccess);
                privateGSObj.put(Data, privateGS.getData());
            }

            JSONObject publicGSObj = new JSONObject();
            if (publicGS != null) {
                publicGSObj.put(GameStateAccess, PublicGameStateAccess);
                publicGSObj.put(Data, publicGS.getData());
            }

            JSONArray gsArray = new JSONArray();
            gsArray.put(privateGSObj);
            gsArray.put(publicGSObj);

            JSONObject gameStateProfileObj = new JSONObject();
            gameStateProfileObj.put(GameStates, gsArray);

            localData.put(GameState, gameStateProfileObj);
            String localMissionDataStr = gson.toJson(localMissionData);
            JSONObject localMissionDataJson = new JSONObject(localMissionDataStr);
            localData.put(MissionData, localMissionDataJson);

            // The local side's metaData is the cached profile's UserDataMeta as serialized by
            // Gson.
            String metaDataString = gson.toJson(userDataMeta);
            JSONObject metaDataJSONObject = new JSONObject(metaDataString);
            localData.put(MetaData, metaDataJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject playerDataObject = new JSONObject();

            // Catalog fields are copied onto each remote currency by id; ids missing from game
            // data are left as the server sent them.
            for (PlayerCurrency currency : remoteWallet.getCurrenciesMap().values()) {

                Currency tmp = pelradexGameData.getCurrenciesMap().get(currency.getId());
                if (tmp != null) {
                    currency.setName(tmp.getName());
                    currency.setType(tmp.getType());
                    currency.setDisplayName(tmp.getDisplayName());
                    currency.setDisplayDescription(tmp.getDisplayDescription());
                    currency.setImageUrl(tmp.getImageUrl());
                    currency.setInitialValue(tmp.getInitialValue());
                }
            }

            playerDataObject.put(Wallet, remoteWallet.BuildForJson().toJson(gson));

            // Items get the full set of catalog attributes, including gacha, content, duplicate
            // rules, properties, limit and unique, so the game can show them like local items.
            for (PlayerItem item : remoteInventory.getItemsMap().values()) {
                Item tmpDem = pelradexGameData.getItemsMap().get(item.getId());
                if (tmpDem != null) {
                    item.setName(tmpDem.getName());
                    item.setType(tmpDem.getType());
                    item.setDisplayName(tmpDem.getDisplayName());
                    item.setDisplayDescription(tmpDem.getDisplayDescription());
                    item.setImageUrl(tmpDem.getImageUrl());
                    item.setInitialValue(tmpDem.getInitialValue());
                    item.setGacha(tmpDem.isGacha());
                    item.setContent(tmpDem.getContent());
                    item.setAllowDuplicates(tmpDem.doesAllowDuplicates());
                    item.setShouldReroll(tmpDem.shouldReroll());
                    item.setDuplicateReward(tmpDem.getDuplicateReward());
                    item.setProperties(tmpDem.getProperties());
                    item.setLimit(tmpDem.getLimit());
                    item.setUnique(tmpDem.isUnique());
                }
            }
            for (UniquePlayerItem item : remoteInventory.getUniqueItemsMap().values()) {
                Item tmpDem = pelradexGameData.getItemsMap().get(item.getId());
                if (tmpDem != null) {
                    item.setName(tmpDem.getName());
                    item.setType(tmpDem.getType());
                    item.setDisplayName(tmpDem.getDisplayName());
                    item.setDisplayDescription(tmpDem.getDisplayDescription());
                    item.setImageUrl(tmpDem.getImageUrl());
                    item.setInitialValue(tmpDem.getInitialValue());
                    item.setGacha(tmpDem.isGacha());
                    item.setContent(tmpDem.getContent());
                    item.setAllowDuplicates(tmpDem.doesAllowDuplicates());
                    item.setShouldReroll(tmpDem.shouldReroll());
                    item.setDuplicateReward(tmpDem.getDuplicateReward());
                    item.setProperties(tmpDem.getProperties());
                    item.setLimit(tmpDem.getLimit());
                    item.setUnique(tmpDem.isUnique());
                }
            }

            playerDataObject.put(Inventory, remoteInventory.BuildForJson().toJson(gson));

            remoteData.put(PlayerData, playerDataObject);
            // The raw game state string must parse as a JSON object, otherwise the remaining
            // remote sections are skipped.
            JSONObject gameStateProfileObj = new JSONObject(remoteGameStateData);
            remoteData.put(GameState, gameStateProfileObj);

            // Spaces in statuses become underscores, e.g. "a b" becomes "a_b"; this changes the
            // passed-in objects, and mergeUserData turns them back.
            for (ContainerProgress progress : remoteMissionData.getContainerProgress()) {
                progress.setStatus(progress.getStatus().replace(" ", "_"));
            }
            for (MissionProgress progress : remoteMissionData.getMissionProgress()) {
                progress.setStatus(progress.getStatus().replace(" ", "_"));
            }

            String remoteMissionDataStr = playerDataManager.gson.toJson(remoteMissionData);
            JSONObject missionDataJSONObject = new JSONObject(remoteMissionDataStr);
            remoteData.put(MissionData, missionDataJSONObject);

            // The meta passed in as missionDataMeta is what fills the remote side's metaData.
            String metaDataString = gson.toJson(missionDataMeta);
            JSONObject metaDataJSONObject = new JSONObject(metaDataString);
            remoteData.put(MetaData, metaDataJSONObject);

            // Stored last, so it is kept only when every remote step above succeeded; a
            // NullPointerException from missing remote parts is also caught.
            this.remoteUserDataVersions = deviceVersions;
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
        }

        // Called whether or not the JSON above was fully built, so either side may be partial or
        // empty.
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataMergeConflict(localData, remoteData);
    }

    /**
     * The server accepted a merge: its device version list replaces the local one, the profile is
     * saved, the stored conflict versions are dropped, and the game gets the current wallet,
     * inventory and mission progress.
     */
    public void processMergeUserData(ArrayList<UserDataVersion> deviceVersions) {
        UserData userData = getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        userData.setUserDataVersions(deviceVersions);
        updateUserData(userData);
        this.remoteUserDataVersions = null;

        // Mission progress is sent as JSON strings produced by the SDK's Gson, using
        // MissionDataManager.Status.NULL as the status argument.
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataMergeSuccessful(
                playerDataManager.getWallet(),
                playerDataManager.getInventory(),
                PelradexSDK.getInstance(context).getGson().toJson(missionDataManager.getUserAllContainerProgress(MissionDataManager.Status.NULL)),
                PelradexSDK.getInstance(context).getGson().toJson(missionDataManager.getUserAllMissionProgress(MissionDataManager.Status.NULL))
        );
    }

    /**
     * Applies a server response to the cached profile. The order matters: this device's version
     * entry is fetched before the version list is cleared, so it survives the rebuild, and the
     * sub-managers process wallet, inventory, game state and mission data before versions and
     * metadata are saved.
     */
    public void processRequestUserData(Wallet wallet, Inventory inventory, MissionData missionData,
                                       boolean localChange, String gameStateServerData,
                                       ArrayList<UserDataVersion> deviceVersions, UserDataMeta serverMetaData) {

        UserData userData = getUserData();

        // Holds either the list's own entry for this device or a new version-0 entry.
        UserDataVersion userDataVersion = getUserDataVersion(userData);

        playerDataManager.processPlayerDataInit(wallet, inventory, localChange);
        gameStateManager.processMyGameStateResponse(gameStateServerData);
        missionDataManager.processMissionData(missionData);

        // Rebuilds the list: every other device's entry is taken from the server, and for this
        // device the higher version wins, with ties keeping the local entry; e.g. local 4 and
        // server 6 keep the server's 6. When deviceVersions is null only this device's entry
        // remains.
        userData.getUserDataVersions().clear();

        UserDataVersion remoteUserDataVersion = null;

        if (deviceVersions != null) {
            for(int i = 0; i < deviceVersions.size(); i++) {
                if(!deviceVersions.get(i).getDeviceId().equals(userDataVersion.getDeviceId())) {
                    userData.getUserDataVersions().add(deviceVersions.get(i));
                } else {
                    remoteUserDataVersion = deviceVersions.get(i);
                }
            }
        }

        if(remoteUserDataVersion != null && userDataVersion.getVersion() < remoteUserDataVersion.getVersion()) {
            userData.getUserDataVersions().add(remoteUserDataVersion);
        } else {
            userData.getUserDataVersions().add(userDataVersion);
        }

        // Server time comes from the server meta when present, otherwise from the device clock.
        userData = updateUserDataMeta(userData);
        if (userData.getUserDataMeta() != null) {
            userData.getUserDataMeta().serverTime = serverMetaData != null ? serverMetaData.serverTime : System.currentTimeMillis();
        }

        updateUserData(userData);

        // The updated flag is reset on the cached object only after it has been saved.
        if(userData.updated) {
            userData.updated = false;
        }

        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataAvailable(
                playerDataManager.getWallet(),
                playerDataManager.getInventory(),
                PelradexSDK.getInstance(context).getGson().toJson(missionDataManager.getUserAllContainerProgress(MissionDataManager.Status.NULL)),
                PelradexSDK.getInstance(context).getGson().toJson(missionDataManager.getUserAllMissionProgress(MissionDataManager.Status.NULL))
        );
    }

    /**
     * Closes any open WebViewActivity before telling the game that sync failed.
     */
    public void processSyncError() {
        if (WebViewActivity.getActivity() != null)
            WebViewActivity.getActivity().finish();
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataSyncError();
    }

    /**
     * Sends a request event with the wallet and inventory offsets, the game state access list, a
     * mission data request and the device versions, then lets the player data manager set up data
     * for the offline case.
     */
    public void requestUserData() {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        UserDataEvent event = new UserDataEvent(context);

        // The event is marked before the null check; when no profile can be loaded it is dropped
        // and nothing is sent.
        event.setRequestUserData();
        UserData userData = getUserData();

        if (userData == null) {
            LoggingUtil.e("Could not retrieve user data for requestUserData event!");
            return;
        }

        generatePlayerDataRequest(event, userData);
        generateGameStateRequest(event, userData);
        generateMissionDataRequest(event);
        // With COPPA enabled, an empty object is sent instead of the device id map.
        event.addCustomData(DeviceVersions, !PelradexSDK.getInstance(context).isCoppaEnabled() ? getInstance(context).createUserDataVersionsJson(userData.getUserDataVersions()) : new JsonObject());

        PelradexSDK.getInstance(context).trackEvent(event, null);
        playerDataManager.initialisePlayerDataIfNoInternet(userData);
    }

    /**
     * Clears the cache, resets player data and drops the singleton, so the next getInstance builds
     * a new manager that reloads from storage or assets.
     */
    public void resetUserData() {
        userData = null;
        playerDataManager.resetPlayerData(false);
        mInstance = null;
    }

    /**
     * Shows a conflict dialog on the main thread. Positive reports Local, negative reports Remote,
     * and a neutral Merge button appears only when mergeButton is non-null and non-empty.
     * autoDismiss is off, so each handler dismisses the dialog itself.
     */
    public void showMergeConflictDialog(String title, String message, String localButton, String remoteButton, String mergeButton) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        String res = "permission_header_custom";
        // getIdentifier returns 0 when the app has no drawable with this name, in which case the
        // SDK's own header is used.
        int drawable = context.getResources().getIdentifier(res, "drawable", context.getPackageName());
        if (drawable == 0) {
            if (R.drawable.permission_header != 0)
                drawable = R.drawable.permission_header;
        }

        final int dialogHeader = drawable;
        // Dialogs are posted to the main looper, since these methods may be called from any
        // thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MaterialStyledDialog.Builder materialDialog = new MaterialStyledDialog.Builder(context)
                        .setTitle(title)
                        .setDescription(message)
                        .setHeaderDrawable(dialogHeader)
                        .autoDismiss(false)
                        .withDialogAnimation(true)
                        .setPositiveText(localButton)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataHandleMerge(Local);
                                dialog.dismiss();
                            }
                        }).setNegativeText(remoteButton)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataHandleMerge(Remote);
                                dialog.dismiss();
                            }
                        });
                // Without merge text the dialog offers only the local and remote choices.
                if(mergeButton != null && !mergeButton.equals("")) {
                    materialDialog.setNeutralText(mergeButton)
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    PelradexSDK.getInstance(context).getUserDataCallbacks().userDataHandleMerge(Merge);
                                    dialog.dismiss();
                                }
                            });
                }
                materialDialog.show();
            }
        });
    }

    /**
     * A one-button dialog whose button calls mergeUserData again with the same payload and merge
     * type, then dismisses itself.
     */
    public void showMergeFailedDialog(String title, String message, String retryButton, final String userData, final String mergeType) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        String res = "permission_header_custom";
        int drawable = context.getResources().getIdentifier(res, "drawable", context.getPackageName());
        if (drawable == 0) {
            if (R.drawable.permission_header != 0)
                drawable = R.drawable.permission_header;
        }

        final int dialogHeader = drawable;
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new MaterialStyledDialog.Builder(context)
                        .setTitle(title)
                        .setDescription(message)
                        .setHeaderDrawable(dialogHeader)
                        .autoDismiss(false)
                        .withDialogAnimation(true)
                        .setPositiveText(retryButton)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                mergeUserData(userData, mergeType);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * A one-button dialog whose button calls requestUserData again to restart the sync.
     */
    public void showSyncErrorDialog(String title, String message, String mergeButton) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        String res = "permission_header_custom";
        int drawable = context.getResources().getIdentifier(res, "drawable", context.getPackageName());
        if (drawable == 0) {
            if (R.drawable.permission_header != 0)
                drawable = R.drawable.permission_header;
        }

        final int dialogHeader = drawable;
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MaterialStyledDialog.Builder materialDialog = new MaterialStyledDialog.Builder(context)
                        .setTitle(title)
                        .setDescription(message)
                        .setHeaderDrawable(dialogHeader)
                        .autoDismiss(false)
                        .withDialogAnimation(true)
                        .setPositiveText(mergeButton)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                requestUserData();
                                dialog.dismiss();
                            }
                        });

                materialDialog.show();
            }
        });
    }

    /**
     * Ignores null. Saves a clone serialized with a new plain Gson under the same key getUserData
     * reads, then caches the passed object itself, not the clone.
     */
    public synchronized void updateUserData(UserData userData) {
        if (userData != null) {
            UserData userDataClone = userData.clone();
            String userDataJson = new Gson().toJson(userDataClone);
            playerDataManager.storageUtil.putString("spilUserProfile", userDataJson);
            this.userData = userData;
        }
    }

    /**
     * Fills deviceModel, timezoneOffset and appVersion only when unset, but sets clientTime on
     * every call; creates the meta object if missing.
     */
    public UserData updateUserDataMeta(UserData userData) {
        if (userData.getUserDataMeta() == null) {
            userData.setUserDataMeta(new UserDataMeta());
        }

        if (userData.getUserDataMeta().deviceModel == null) {
            userData.getUserDataMeta().deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        }

        // Offset is in minutes, e.g. a +1 h zone during +1 h DST gives (3600000 + 3600000) / 60000
        // = 120; a stored 0 counts as unset, so UTC devices recompute it on each call.
        if (userData.getUserDataMeta().timezoneOffset == 0) {
            Calendar mTimeZone = Calendar.getInstance(TimeZone.getDefault());
            userData.getUserDataMeta().timezoneOffset = (mTimeZone.get(Calendar.ZONE_OFFSET) + mTimeZone.get(Calendar.DST_OFFSET)) / (60 * 1000);
        }

        if (userData.getUserDataMeta().appVersion == null) {
            userData.getUserDataMeta().appVersion = PelradexSDK.getInstance(context).appVersion;
        }

        userData.getUserDataMeta().clientTime = System.currentTimeMillis();

        return userData;
    }

    /**
     * Makes sure this device has an entry, adding it at version 0 if missing, then raises every
     * entry with this device id by one; e.g. no entry gives 1, and an entry at 3 becomes 4.
     */
    public synchronized UserData updateUserDataVersion(UserData userData) {
        String deviceId = UserIDGenerator.getUniqueDeviceId(context);
        boolean hasId = false;
        for(UserDataVersion userDataVersion : userData.getUserDataVersions()) {
            if(userDataVersion.getDeviceId().equals(deviceId)) {
                hasId = true;
            }
        }

        if(!hasId) {
            UserDataVersion userDataVersion = new UserDataVersion();
            userDataVersion.setDeviceId(deviceId);
            userDataVersion.setVersion(0);

            userData.getUserDataVersions().add(userDataVersion);
        }

        for(int i = 0; i < userData.getUserDataVersions().size(); i++) {
            if(userData.getUserDataVersions().get(i).getDeviceId().equals(deviceId)) {
                int version = userData.getUserDataVersions().get(i).getVersion();
                userData.getUserDataVersions().get(i).setVersion(version + 1);
            }
        }
        return userData;
    }
}
