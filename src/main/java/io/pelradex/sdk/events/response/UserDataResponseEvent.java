/*
 * Parses a user data response into wallet, inventory, mission data, game state text, per-device
 * versions and metadata. processData then passes the subset each action needs to UserDataManager.
 * All parsing sits in one outer try, so the first failure stops it. Fields already set keep their
 * values, and the rest stay at their defaults: null, an empty version list, or false.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.models.userdata.UserDataMeta;
import io.pelradex.sdk.models.userdata.UserDataVersion;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDataResponseEvent extends ResponseEvent {

  private Wallet walletObject = null;
  private Inventory inventoryObject = null;
  private MissionData missionDataObject = null;
  private String gameStateData = null;
  private ArrayList<UserDataVersion> userDataVersions = new ArrayList<>();
  private UserDataMeta userDataMeta = null;
  private boolean externalChange;

  UserDataResponseEvent(ResponseEvent re) {
    try {
      Gson gson = new Gson();
      if (re.responseData != null) {
        // The playerData object carries the wallet and inventory. Each one is created whenever its
        // key is present, so an empty object still yields an empty Wallet or Inventory.
        if (re.responseData.has("playerData")) {
          JSONObject playerData = re.responseData.getJSONObject("playerData");
          if (playerData.has("wallet")) {
            JSONObject walletData = playerData.getJSONObject("wallet");
            walletObject = new Wallet();
            if (walletData.has("currencies")) {

              JSONArray walletArray = walletData.getJSONArray("currencies");
              // Currencies are keyed by id, so a repeated id keeps only the last entry. Each item
              // requires id, currentBalance and delta.
              ConcurrentHashMap<Integer, PlayerCurrency> currencies = new ConcurrentHashMap<>();

              for (int i = 0; i < walletArray.length(); i++) {
                JSONObject walletItem = walletArray.getJSONObject(i);
                PlayerCurrency currency = new PlayerCurrency();
                currency.setId(walletItem.getInt("id"));
                currency.setCurrentBalance(walletItem.getInt("currentBalance"));
                currency.setDelta(walletItem.getInt("delta"));
                currencies.put(currency.getId(), currency);
              }
              walletObject.setCurrenciesMap(currencies);
            }
            // offset and logic are optional and stay unset when missing.
            if (walletData.has("offset")) walletObject.setOffset(walletData
                .getLong("offset"));
            if (walletData.has("logic")) walletObject.setLogic(walletData.getString("logic"));

          }

          if (playerData.has("inventory")) {
            JSONObject inventoryData = playerData.getJSONObject("inventory");
            inventoryObject = new Inventory();

            if (inventoryData.has("items")) {

              JSONArray inventoryArray = inventoryData.getJSONArray("items");
              // Items are keyed by id in the same way, so a later item with the same id replaces
              // the earlier one. Each item requires id, amount and delta.
              ConcurrentHashMap<Integer, PlayerItem> inventoryItems = new ConcurrentHashMap<>();

              for (int i = 0; i < inventoryArray.length(); i++) {
                JSONObject inventoryItem = inventoryArray.getJSONObject(i);
                PlayerItem item = new PlayerItem();
                item.setId(inventoryItem.getInt("id"));
                item.setAmount(inventoryItem.getInt("amount"));
                item.setDelta(inventoryItem.getInt("delta"));
                inventoryItems.put(item.getId(), item);
              }

              inventoryObject.setItemsMap(inventoryItems);
            }
            if (inventoryData.has("uniqueItems")) {
              JSONArray inventoryUniqueArray = inventoryData.getJSONArray("uniqueItems");
              ConcurrentHashMap<String, UniquePlayerItem> inventoryUniqueItems = new ConcurrentHashMap<>();
              JsonParser parser = new JsonParser();
              for (int i = 0; i < inventoryUniqueArray.length(); i++) {
                // Gson maps each unique item from its JSON text. The map is keyed by getUniqueId,
                // so items with the same unique id keep the last one.
                UniquePlayerItem item = gson.fromJson(inventoryUniqueArray.getJSONObject(i).toString(), UniquePlayerItem.class);
                if (inventoryUniqueArray.getJSONObject(i).has("uniqueProperties")) {
                  // uniqueProperties is re-parsed with JsonParser and replaces the value set by gson.fromJson.
                  item.setUniqueProperties(  (JsonObject) parser.parse(inventoryUniqueArray.getJSONObject(i).getJSONObject("uniqueProperties").toString()));
                }
                inventoryUniqueItems.put(item.getUniqueId(), item);
              }

              inventoryObject.setUniqueItemsMap(inventoryUniqueItems);
            }
            if (inventoryData.has("offset")) inventoryObject.setOffset(inventoryData
                .getLong("offset"));
            if (inventoryData.has("logic"))
              inventoryObject.setLogic(inventoryData.getString("logic"));
          }
        }
        if (re.responseData.has("gameState")) {
          gameStateData = re.responseData.getJSONObject("gameState").toString();
        }

        if (re.responseData.has("missionData")) {
          // An empty missionData object gives null, the same result as having no key at all.
          if(re.responseData.getJSONObject("missionData").length() == 0) {

            missionDataObject = null;

          } else{

            // Gson builds the model first, so getMissionProgress must hold at least as many
            // entries as the array below, or get(i) throws to the outer catch.
            missionDataObject = gson.fromJson(re.responseData.getJSONObject("missionData").toString(), MissionData.class);

            JsonParser parser = new JsonParser();

            // Assumes a "missionProgress" array whose i-th entry lines up with the i-th entry of
            // getMissionProgress(). Each progress value is replaced with the JsonParser result. A missing
            // array or "progress" key throws to the outer catch.
            for (int i = 0; i < re.responseData.getJSONObject("missionData").getJSONArray("missionProgress").length(); i++) {
              JsonObject missionProgressObject = (JsonObject) parser.parse(re.responseData.getJSONObject("missionData").getJSONArray("missionProgress").getJSONObject(i).getJSONObject("progress").toString());
              missionDataObject.getMissionProgress().get(i).setProgress(missionProgressObject);
            }
          }
        }

        // Stays false unless sent, and only the request action uses it.
        if (re.responseData.has("externalChange")) {
          externalChange = re.responseData.getBoolean("externalChange");
        }
        // Each key is a device id and its value is an int version, so {"a":2,"b":7} adds two
        // UserDataVersion entries in the order returned by names().
        if (re.responseData.has("deviceVersions")) {
          JSONObject deviceVersions = re.responseData.getJSONObject("deviceVersions");
          if (deviceVersions.length() > 0) {
            for (int i = 0; i < deviceVersions.names().length(); i++) {
              UserDataVersion  userDataVersionTemp = new UserDataVersion();
              userDataVersionTemp.setDeviceId(deviceVersions.names().getString(i));
              userDataVersionTemp.setVersion(deviceVersions.getInt( deviceVersions.names().getString(i) ) );
              userDataVersions.add(userDataVersionTemp);
            }
          }
        }
        if (re.responseData.has("metaData")) {
          JSONObject metaData = re.responseData.getJSONObject("metaData");
          userDataMeta = new UserDataMeta();
          if (metaData.has("serverTime")) {
            try {
              userDataMeta.serverTime = (metaData.getLong("serverTime"));
            } catch (Exception e){
              // A non-numeric server time is ignored
            }
          }
          // Unlike serverTime, this field and the fields below have no inner catch, so a wrong
          // type stops all remaining parsing.
          if (metaData.has("clientTime")) {
            userDataMeta.clientTime = (metaData.getLong("clientTime"));
          }
          if (metaData.has("timezoneOffset")) {
            userDataMeta.timezoneOffset = (metaData.getInt("timezoneOffset"));
          }
          if (metaData.has("deviceModel")) {
            userDataMeta.deviceModel = (metaData.getString("deviceModel"));
          }
          if (metaData.has("appVersion")) {
            userDataMeta.appVersion = (metaData.getString("appVersion"));
          }
        }

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // These copies sit outside the try, so the event keeps its name, type and action even after a
    // parsing failure, and processData can still dispatch.
    setName(re.getName());
    setType(re.getType());
    setAction(re.getAction());
    responseData = re.responseData;
  }

  @Override
  public void processData(Context context) {
    LoggingUtil.d("Processing data for UserDataResponseEvent");
    // The request action gets every parsed value, merge gets only the versions, and mergeconflict
    // gets everything except externalChange. The two error actions take no data, and any other
    // action is ignored.
    switch (getAction().toLowerCase().trim()) {
      case  "request":
        UserDataManager.getInstance(context).processRequestUserData(walletObject, inventoryObject, missionDataObject, externalChange, gameStateData, userDataVersions, userDataMeta);
        break;
      case  "merge":
        UserDataManager.getInstance(context).processMergeUserData(userDataVersions);
        break;
      case  "mergeconflict":
        UserDataManager.getInstance(context).processMergeConflict(walletObject, inventoryObject, missionDataObject, gameStateData, userDataVersions, userDataMeta);
        break;
      case  "syncerror":
        UserDataManager.getInstance(context).processSyncError();
        break;
      case  "lockerror":
        UserDataManager.getInstance(context).processLockError();
        break;
    }
  }
}
