/*
 * Decodes a player data update into a wallet of currency balances and an inventory of stackable
 * and unique items. processData then dispatches by action: an update goes to the player data
 * manager, while lock errors, sync errors and dropped responses go to the user data manager, the
 * last with the message. Wallet and inventory are built field by field from org.json, except
 * unique items, which Gson maps and whose unique properties are parsed separately. Maps are
 * ConcurrentHashMaps keyed by id or unique id.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wallet and inventory are parsed only for an "update" (case and surrounding spaces ignored);
 * other actions carry only header fields and the message.
 */
public class PlayerDataResponseEvent extends ResponseEvent {
    /**
     * Null unless the action is an update and the data has a "wallet" key; inventoryObject follows
     * the same rule with "inventory".
     */
    private Wallet walletObject = null;
    private Inventory inventoryObject = null;

    PlayerDataResponseEvent(ResponseEvent responseEvent) {
        try {
            Gson gson = new Gson();

            if (responseEvent.getAction().toLowerCase().trim().equals("update")) {

                if (responseEvent.responseData.has("wallet")) {
                    JSONObject walletJSONObject = responseEvent.responseData.getJSONObject("wallet");
                    // The wallet is created as soon as the key exists. An empty wallet object
                    // therefore still yields a Wallet whose currencies, offset and logic setters
                    // are never called.
                    walletObject = new Wallet();

                    if (walletJSONObject.has("currencies")) {
                        JSONArray currenciesJSONArray = walletJSONObject.getJSONArray("currencies");
                        ConcurrentHashMap<Integer, PlayerCurrency> currencies = new ConcurrentHashMap<>();

                        for (int i = 0; i < currenciesJSONArray.length(); i++) {
                            JSONObject playerCurrencyJSON = currenciesJSONArray.getJSONObject(i);
                            PlayerCurrency playerCurrencyObject = new PlayerCurrency();
                            // id, currentBalance and delta are all required. A missing or
                            // non-integer one makes getInt throw, which ends parsing with this
                            // wallet left without its currencies map.
                            playerCurrencyObject.setId(playerCurrencyJSON.getInt("id"));
                            playerCurrencyObject.setCurrentBalance(playerCurrencyJSON.getInt("currentBalance"));
                            playerCurrencyObject.setDelta(playerCurrencyJSON.getInt("delta"));

                            // A repeated id overwrites the earlier entry. For example, currencies
                            // [{id:3, currentBalance:10, ...}, {id:3, currentBalance:15, ...}]
                            // leave one entry with balance 15.
                            currencies.put(playerCurrencyObject.getId(), playerCurrencyObject);
                        }

                        walletObject.setCurrenciesMap(currencies);
                    }

                    if (walletJSONObject.has("offset")) {
                        // offset is read as a long and logic as a string, each only when present.
                        walletObject.setOffset(walletJSONObject.getLong("offset"));
                    }

                    if (walletJSONObject.has("logic")) {
                        walletObject.setLogic(walletJSONObject.getString("logic"));
                    }
                }

                if (responseEvent.responseData.has("inventory")) {
                    JSONObject inventoryJSONObject = responseEvent.responseData.getJSONObject("inventory");
                    inventoryObject = new Inventory();
                    if (inventoryJSONObject.has("items")) {
                        JSONArray itemsJSONArray = inventoryJSONObject.getJSONArray("items");
                        ConcurrentHashMap<Integer, PlayerItem> items = new ConcurrentHashMap<>();

                        for (int i = 0; i < itemsJSONArray.length(); i++) {
                            JSONObject playerItemJSON = itemsJSONArray.getJSONObject(i);
                            PlayerItem playerItemObject = new PlayerItem();
                            // As with currencies, all three keys are required and a repeated id
                            // keeps the last entry.
                            playerItemObject.setId(playerItemJSON.getInt("id"));
                            playerItemObject.setAmount(playerItemJSON.getInt("amount"));
                            playerItemObject.setDelta(playerItemJSON.getInt("delta"));

                            items.put(playerItemObject.getId(), playerItemObject);
                        }

                        inventoryObject.setItemsMap(items);
                    }

                    if (inventoryJSONObject.has("uniqueItems")) {
                        JSONArray uniqueItemsJSONArray = inventoryJSONObject.getJSONArray("uniqueItems");
                        JsonParser jsonParser = new JsonParser();
                        ConcurrentHashMap<String, UniquePlayerItem> uniqueItems = new ConcurrentHashMap<>();
                        for (int i = 0; i < uniqueItemsJSONArray.length(); i++) {
                            UniquePlayerItem uniqueItem = gson.fromJson(uniqueItemsJSONArray.getJSONObject(i).toString(), UniquePlayerItem.class);
                            // uniqueProperties, when present, must be a JSON object. It is parsed
                            // again into a Gson tree and set on the item mapped from the same
                            // element.
                            if (uniqueItemsJSONArray.getJSONObject(i).has("uniqueProperties")) {
                                JsonObject uniqueProperties = (JsonObject) jsonParser.parse(uniqueItemsJSONArray.getJSONObject(i).getJSONObject("uniqueProperties").toString());
                                uniqueItem.setUniqueProperties(uniqueProperties);
                            }
                            // Keyed by the string unique id, so unique items with the same id
                            // collapse to the last one.
                            uniqueItems.put(uniqueItem.getUniqueId(), uniqueItem);
                        }
                        inventoryObject.setUniqueItemsMap(uniqueItems);
                    }

                    if (inventoryJSONObject.has("offset")) {
                        inventoryObject.setOffset(inventoryJSONObject.getLong("offset"));
                    }

                    if (inventoryJSONObject.has("logic")) {
                        inventoryObject.setLogic(inventoryJSONObject.getString("logic"));
                    }
                }
            }

            this.setName(responseEvent.getName());
            this.setType(responseEvent.getType());
            this.setAction(responseEvent.getAction());
            this.setMessage(responseEvent.getMessage());
            this.responseData = responseEvent.responseData;
        } catch (Exception e) {
            // After a failure, the wallet and inventory keep whatever was built before it, and the
            // header fields and message are not copied.
            e.printStackTrace();
        }
    }

    @Override
    public void processData(Context ctx) {
        LoggingUtil.d("Processing data for PlayerDataResponseEvent");
        // Case and spaces are ignored here, the same as when parsing.
        switch (this.getAction().toLowerCase().trim()) {
            // Only update passes the parsed objects, and either may be null if its key was absent.
            case "update":
                UserDataManager.getInstance(ctx).getPlayerDataManager().processPlayerDataUpdate(this.walletObject, this.inventoryObject);
                break;
            case "lockerror":
                UserDataManager.getInstance(ctx).processLockError();
                break;
            case "syncerror":
                UserDataManager.getInstance(ctx).processSyncError();
                break;
            // Any other action falls through with no effect.
            case "dropped":
                UserDataManager.getInstance(ctx).processDroppedResponse(this.getMessage());
                break;
        }
    }
}
