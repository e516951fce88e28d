/*
 * Builds UserData from JSON, taken either from a default file in the app's assets or from a saved
 * string, and fills wallet currencies, inventory items and unique items with their game-data
 * definitions through populateValues. walletInitialValues and inventoryInitialValues set starting
 * balances and amounts from each game-data entry's initial value. Game data must already be
 * loaded, since null game data is treated as a failure. Each failure path returns null and reports
 * ErrorCodes.LoadFailed to the SDK's user data callbacks only while the player data manager's
 * loadFailedFired flag is unset, then sets it, so repeated failures report once.
 */
package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.UserDataVersion;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.assets.FileAssetsUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class PlayerDataInitialisation {

    /**
     * Only this path calls Build(), appends a version entry with the device id and version 0, and
     * always replaces mission data. initUserDataFromPrefs does none of these.
     */
    public static UserData initUserDataFromAssets(Context cont, Gson gson, FileAssetsUtil assetsUtil){
        String playerDataString = loadPlayerDataFromAssets(cont, assetsUtil);


        // A null string, from a missing asset file, or an empty one is reported as a load failure.
        if(playerDataString!=null && playerDataString.length()>0) {
            PelradexGameData pelradexGameData = PelradexGameDataManager.getInstance(cont).getGameData();
            UserData userData;
            // Only JsonParseException is caught here. Any other exception from parsing or the
            // steps below reaches the caller, whereas initUserDataFromPrefs catches everything.
            try {
                userData = gson.fromJson(playerDataString, UserData.class);
            } catch (JsonParseException e) {
                userData = null;
            }
            if(pelradexGameData!=null && userData!=null) {

                userData.Build();

                if(userData.getWallet()!=null){
                    for(Map.Entry<Integer, PlayerCurrency> currencyEntry: userData.getWallet().getCurrenciesMap().entrySet()){
                        // A wallet entry with no game-data definition is kept, just not populated.
                        if(pelradexGameData.getCurrenciesMap().containsKey(currencyEntry.getKey())) {
                            currencyEntry.getValue().populateValues(pelradexGameData.getCurrenciesMap().get(currencyEntry.getKey()));
                        }
                    }
                }

                if(userData.getInventory()!=null){
                    for(Map.Entry<Integer, PlayerItem> itemEntry: userData.getInventory().getItemsMap().entrySet()){
                        if(pelradexGameData.getItemsMap().containsKey(itemEntry.getKey())) {
                            itemEntry.getValue().populateValues(pelradexGameData.getItemsMap().get(itemEntry.getKey()));
                        }
                    }

                    for(Map.Entry<String, UniquePlayerItem> uniqueItemEntry: userData.getInventory().getUniqueItemsMap().entrySet()){
                        UniquePlayerItem uniquePlayerItem = uniqueItemEntry.getValue();
                        // Unique items are keyed by their unique id string, but are matched to
                        // game data by their item id.
                        if(pelradexGameData.getItemsMap().containsKey(uniquePlayerItem.getId())) {
                            uniquePlayerItem.populateValues(pelradexGameData.getItemsMap().get(uniquePlayerItem.getId()));
                        }
                    }
                }


                UserDataVersion userDataVersion = new UserDataVersion();
                userDataVersion.setDeviceId(UserIDGenerator.getUniqueDeviceId(cont));
                userDataVersion.setVersion(0);
                // The new entry is appended to whatever version list the parsed JSON already held.
                userData.getUserDataVersions().add(userDataVersion);
                userData.setMissionData(new MissionData());

                return userData;
            }else{
                if(!UserDataManager.getInstance(cont).getPlayerDataManager().loadFailedFired) {
                    PelradexSDK.getInstance(cont).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
                    UserDataManager.getInstance(cont).getPlayerDataManager().loadFailedFired = true;
                }
            }
        }else{
            if(!UserDataManager.getInstance(cont).getPlayerDataManager().loadFailedFired) {
                PelradexSDK.getInstance(cont).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
                UserDataManager.getInstance(cont).getPlayerDataManager().loadFailedFired = true;
            }
        }
        return null;
    }

    /**
     * Catching both Exception and Error means any failure, parsing included, becomes a LoadFailed
     * report and a null return.
     */
    public static UserData initUserDataFromPrefs(Context cont, Gson gson, String prefsString) {

        UserData userData = null;
        try {
            PelradexGameData pelradexGameData = PelradexGameDataManager.getInstance(cont).getGameData();
            userData = gson.fromJson(prefsString, UserData.class);

            if(pelradexGameData!=null && userData!=null) {
                if(userData.getWallet()!=null){
                    for(Map.Entry<Integer, PlayerCurrency> currencyEntry: userData.getWallet().getCurrenciesMap().entrySet()){
                        if(pelradexGameData.getCurrenciesMap().containsKey(currencyEntry.getKey())) {
                            PlayerCurrency pc = currencyEntry.getValue();
                            Currency currency = pelradexGameData.getCurrenciesMap().get(currencyEntry.getKey());
                            // Guards against a key that is present but mapped to null.
                            if(currency!=null) {
                                pc.populateValues(currency);
                            }
                        }
                    }
                }

                if(userData.getInventory()!=null){
                    for(Map.Entry<Integer, PlayerItem> itemEntry: userData.getInventory().getItemsMap().entrySet()){
                        if(pelradexGameData.getItemsMap().containsKey(itemEntry.getKey())) {
                            PlayerItem playerItem = itemEntry.getValue();
                            Item item = pelradexGameData.getItemsMap().get(itemEntry.getKey());
                            if(item!=null) {
                                playerItem.populateValues(item);
                            }
                        }
                    }

                    for(Map.Entry<String, UniquePlayerItem> uniqueItemEntry: userData.getInventory().getUniqueItemsMap().entrySet()){
                        UniquePlayerItem uniquePlayerItem = uniqueItemEntry.getValue();
                        if(pelradexGameData.getItemsMap().containsKey(uniquePlayerItem.getId())) {

                            Item item = pelradexGameData.getItemsMap().get(uniquePlayerItem.getId());
                            if(item!=null){
                                uniquePlayerItem.populateValues(item);
                            }
                        }
                    }
                }

                // Saved mission data is kept; a new one is created only when the saved JSON had
                // none.
                if(userData.getMissionData()==null){
                    userData.setMissionData(new MissionData());
                }

                return userData;
            }else{
                if(!UserDataManager.getInstance(cont).getPlayerDataManager().loadFailedFired) {
                    PelradexSDK.getInstance(cont).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
                    UserDataManager.getInstance(cont).getPlayerDataManager().loadFailedFired = true;
                }
            }
        }catch (Exception | Error e){
            if(!UserDataManager.getInstance(cont).getPlayerDataManager().loadFailedFired) {
                PelradexSDK.getInstance(cont).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
                UserDataManager.getInstance(cont).getPlayerDataManager().loadFailedFired = true;
            }
        }

        return null;
    }

    /**
     * The buffer is sized from available() and decoded as UTF-8. An IOException is logged and
     * yields null, which the caller reports as LoadFailed.
     */
    private static String loadPlayerDataFromAssets(Context context, FileAssetsUtil assetsUtil) {
        String json = null;
        try {
            InputStream is = assetsUtil.getPlayerDataFileAsset(context);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ignored) {
            LoggingUtil.e("The 'defaultPlayerData.json' file is missing from your assets folder. If you want to use the Wallet/Inventory/Shop functionality please include this file.");
        }
        return json;
    }

    /**
     * For each game-data currency with an initial value above zero, sets both the balance and the
     * delta to that value; for example, 100 gives balance 100 and delta 100. Values of zero or
     * less leave the entry unchanged. The wallet must already hold an entry for each such currency
     * id, or the get call returns null and the setter throws.
     */
    public static UserData walletInitialValues(UserData userData, Context cont) {

        PelradexGameData pelradexGameData = PelradexGameDataManager.getInstance(cont).getGameData();

        if(pelradexGameData!=null && userData!=null) {
            for(Map.Entry<Integer, Currency> currencyEntry: pelradexGameData.getCurrenciesMap().entrySet()){

                if(currencyEntry.getValue().getInitialValue()>0){

                    userData.getWallet().getCurrenciesMap()
                            .get(currencyEntry.getKey()).setDelta(currencyEntry.getValue().getInitialValue());

                    userData.getWallet().getCurrenciesMap()
                            .get(currencyEntry.getKey()).setCurrentBalance(currencyEntry.getValue().getInitialValue());
                }
            }
            return userData;
        }else{
            if(!UserDataManager.getInstance(cont).getPlayerDataManager().loadFailedFired) {
                PelradexSDK.getInstance(cont).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
                UserDataManager.getInstance(cont).getPlayerDataManager().loadFailedFired = true;
            }
        }
        return null;
    }

    /**
     * For each game-data item with an initial value above zero, puts a new PlayerItem whose amount
     * and delta both equal that value, keyed by the new item's id. Any existing entry with that
     * key is replaced, not added to: an initial value of 3 gives amount 3 and delta 3 whatever was
     * held.
     */
    public static UserData inventoryInitialValues(UserData userData, Context cont) {
        PelradexGameData pelradexGameData = PelradexGameDataManager.getInstance(cont).getGameData();

        if(pelradexGameData!=null && userData!=null) {
            for(Map.Entry<Integer, Item> itemEntry: pelradexGameData.getItemsMap().entrySet()){

                if(itemEntry.getValue().getInitialValue()>0){
                    PlayerItem playerItem = new PlayerItem(itemEntry.getValue());
                    playerItem.setAmount(itemEntry.getValue().getInitialValue());
                    playerItem.setDelta(itemEntry.getValue().getInitialValue());
                    userData.getInventory().getItemsMap().put(playerItem.getId(), playerItem);
                }
            }
            return userData;
        }else{
            if(!UserDataManager.getInstance(cont).getPlayerDataManager().loadFailedFired) {
                PelradexSDK.getInstance(cont).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
                UserDataManager.getInstance(cont).getPlayerDataManager().loadFailedFired = true;
            }
        }
        return null;
    }
}
