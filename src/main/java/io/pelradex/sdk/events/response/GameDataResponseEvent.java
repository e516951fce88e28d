/*
 * Decodes a game data response and hands the results to the game data manager in processData.
 * Items, bundles and currencies become lookup maps keyed by id, shop tabs become a list with their
 * entries, and the packages array is kept as is. Each section is optional, and a missing key
 * leaves its field null. Models are mapped with Gson from each element's JSON text, and any nested
 * "properties" object is parsed separately into a Gson JsonObject and set on the model. Any
 * exception discards every section, so the manager sees either a full parse or all nulls.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.shop.Entry;
import io.pelradex.sdk.models.gamedata.shop.Tab;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDataResponseEvent extends ResponseEvent {
    private HashMap<Integer, Bundle> bundles = null;
    private HashMap<Integer, Item> items = null;
    private HashMap<Integer, Currency> currencies = null;
    private ArrayList<Tab> shop = null;
    private JSONArray packages = null;

    GameDataResponseEvent(ResponseEvent responseEvent) {
        try {
            Gson gson = new Gson();

            if(responseEvent.responseData.has("items")) {
                items = new HashMap<>();
                JSONArray itemsJsonArray = responseEvent.responseData.getJSONArray("items");
                JsonParser jsonParser = new JsonParser();
                for(int i = 0; i < itemsJsonArray.length(); i++) {
                    Item item = gson.fromJson(itemsJsonArray.getJSONObject(i).toString(), Item.class);
                    if(itemsJsonArray.getJSONObject(i).has("properties")) {
                        // properties is parsed again into a Gson tree instead of being left to the
                        // Gson mapping of the whole item. A non-object properties value makes
                        // getJSONObject throw, and the whole parse is discarded.
                        JsonObject properties = (JsonObject) jsonParser.parse(itemsJsonArray.getJSONObject(i).getJSONObject("properties").toString());
                        item.setProperties(properties);
                    }
                    // Keyed by the id Gson read. A later item with the same id replaces an earlier
                    // one, so [{id:1},{id:1}] leaves a single entry.
                    items.put(item.getId(), item);
                }
            }

            if(responseEvent.responseData.has("bundles")) {
                bundles = new HashMap<>();

                JSONArray bundlesJsonArray = responseEvent.responseData.getJSONArray("bundles");
                JsonParser jsonParser = new JsonParser();
                for(int i = 0; i < bundlesJsonArray.length(); i++) {
                    Bundle bundle = gson.fromJson(bundlesJsonArray.getJSONObject(i).toString(), Bundle.class);
                    if(bundlesJsonArray.getJSONObject(i).has("properties")) {
                        JsonObject properties = (JsonObject) jsonParser.parse(bundlesJsonArray.getJSONObject(i).getJSONObject("properties").toString());
                        bundle.setProperties(properties);
                    }
                    bundles.put(bundle.getId(), bundle);
                }
            }

            if(responseEvent.responseData.has("currencies")) {
                currencies = new HashMap<>();

                JSONArray currenciesJsonArray = responseEvent.responseData.getJSONArray("currencies");
                for(int i = 0; i < currenciesJsonArray.length(); i++) {
                    Currency currency = gson.fromJson(currenciesJsonArray.getJSONObject(i).toString(), Currency.class);
                    currencies.put(currency.getId(), currency);
                }
            }

            if(responseEvent.responseData.has("shop")) {
                shop = new ArrayList<>();
                JSONArray shopTabsJsonArray = responseEvent.responseData.getJSONArray("shop");
                JsonParser jsonParser = new JsonParser();
                for(int i = 0; i < shopTabsJsonArray.length(); i++) {
                    JSONObject tabObj = shopTabsJsonArray.getJSONObject(i);
                    // Every tab must carry an "entries" array. A tab without one throws, and the
                    // catch clears all sections.
                    JSONArray tabEntries = tabObj.getJSONArray("entries");
                    ArrayList<Entry> entries = new ArrayList<>();
                    for(int j = 0; j < tabEntries.length(); j++) {
                        Entry entry = gson.fromJson(tabEntries.getJSONObject(j).toString(), Entry.class);
                        if(tabEntries.getJSONObject(j).has("properties")) {
                            JsonObject properties = (JsonObject) jsonParser.parse(tabEntries.getJSONObject(j).getJSONObject("properties").toString());
                            entry.setProperties(properties);
                        }
                        entries.add(entry);
                    }

                    // The tab is mapped after its entries. setEntries then replaces whatever
                    // entries Gson mapped from the same JSON with the list built above, which
                    // includes their properties trees.
                    Tab newTab = gson.fromJson(tabObj.toString(), Tab.class);
                    if(tabObj.has("properties")) {
                        JsonObject properties = (JsonObject) jsonParser.parse(tabObj.getJSONObject("properties").toString());
                        newTab.setProperties(properties);
                    }
                    newTab.setEntries(entries);
                    shop.add(newTab);
                }
            }

            if(responseEvent.responseData.has("packages")) {
                JSONArray packs = responseEvent.responseData.getJSONArray("packages");
                // Kept as the raw org.json array, not decoded into models.
                packages = packs;
            }

            this.setName(responseEvent.getName());
            this.setType(responseEvent.getType());
            this.setAction(responseEvent.getAction());
            this.responseData = responseEvent.responseData;
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing every field means that a failure in a late section, such as the shop, also
            // drops items and bundles that had already parsed. The header fields below are not
            // copied in that case.
            bundles = null;
            items = null;
            currencies = null;
            shop = null;
            packages = null;
        }
    }

    public HashMap<Integer, Bundle> getBundles() {
        return bundles;
    }

    public HashMap<Integer, Currency> getCurrencies() {
        return currencies;
    }

    public HashMap<Integer, Item> getItems() {
        return items;
    }

    public ArrayList<Tab> getShop() {
        return shop;
    }

    @Override
    public void processData(Context ctx) {
        LoggingUtil.d("Processing data for GameDataResponseEvent");
            // Null arguments reach the manager for any section that was absent or whose parse
            // failed.
            PelradexGameDataManager.getInstance(ctx).processGameData(currencies, items, bundles, shop, packages);
    }}
