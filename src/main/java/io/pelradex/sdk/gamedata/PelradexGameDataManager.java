/*
 * Keeps the game's catalogue in one shared instance, loaded lazily. getGameData first reads the
 * JSON saved in storage. When nothing is saved, it wraps the bundled asset as a gamedata response
 * and hands it to ResponseEvent, so the asset goes through the same processing as a backend reply.
 * processGameData merges the non-null parts into the held catalogue, saves the whole result back
 * to storage and passes packages on to PackageManager. Both methods are synchronized on the
 * instance, so a lazy load and a merge never interleave.
 */
package io.pelradex.sdk.gamedata;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.shop.Tab;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's catalogue. It comes from the backend's gamedata response and is kept in storage
 * under "spilGameData"; before the first response the game's asset defaultGameData.json, in the
 * same form as the response's data, stands in for it.
 */
public class PelradexGameDataManager {
    /**
     * volatile is what makes the double-checked locking in getInstance work: another thread cannot
     * see a reference to an instance that is only partly built.
     */
    private static volatile PelradexGameDataManager mInstance;

    private final Context context;
    private PelradexGameData gameData;

    private PelradexGameDataManager(Context context) {
        this.context = context;
    }

    /**
     * Only the context of the very first call is kept; contexts passed on later calls are ignored.
     */
    public static PelradexGameDataManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PelradexGameDataManager.class) {
                if (mInstance == null) {
                    mInstance = new PelradexGameDataManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Each call retries the loading while gameData is still null. It can return null when storage
     * holds nothing and the asset path does not leave gameData set, so callers such as getItem
     * check for null.
     */
    public synchronized PelradexGameData getGameData() {
        if (gameData == null) {
            loadStoredGameData();
            if (gameData == null) {
                loadDefaultGameData();
            }
        }
        return gameData;
    }

    private void loadStoredGameData() {
        // With null as the default, a missing key is told apart from any stored value.
        String stored = PelradexSDK.getInstance(context).getStorageUtil().getString("spilGameData", null);
        if (stored != null) {
            gameData = PelradexSDK.getInstance(context).getGson().fromJson(stored, PelradexGameData.class);
        }
    }

    private void loadDefaultGameData() {
        try (InputStream is = context.getAssets().open("defaultGameData.json")) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            // Builds the envelope {"name":"requestGameData","type":"gamedata","data":<asset
            // contents>}, the shape a backend gamedata response has.
            JSONObject response = new JSONObject();
            response.put("name", "requestGameData");
            response.put("type", "gamedata");
            response.put("data", new JSONObject(new String(buffer, StandardCharsets.UTF_8)));
            ResponseEvent responseEvent = ResponseEvent.Build(response.toString());
            // Build may return null, and then the asset is dropped silently.
            if (responseEvent != null) {
                responseEvent.processData(context);
            }
        } catch (IOException | JSONException e) {
            // On an I/O or JSON failure only an error is logged, and gameData stays as it was.
            LoggingUtil.e("The 'defaultGameData.json' file is missing from your assets folder or is not valid. If you want to use the Wallet/Inventory/Shop functionality please include this file.");
        }
    }

    public Item getItem(int id) {
        PelradexGameData data = getGameData();
        // Looks the id up in the items map; an unknown id gives null.
        return data == null ? null : data.getItemsMap().get(id);
    }

    /**
     * A gacha is an item of the catalogue marked as one.
     */
    public Item getGacha(int id) {
        Item item = getItem(id);
        // An item that exists but is not a gacha gives the same null as a missing one.
        return item != null && item.isGacha() ? item : null;
    }

    /**
     * A part that is null is kept as it was.
     */
    public synchronized void processGameData(HashMap<Integer, Currency> currencies, HashMap<Integer, Item> items, HashMap<Integer, Bundle> bundles, ArrayList<Tab> shop, JSONArray packages) {
        // Loads the stored catalogue before merging, so a partial update keeps the stored parts.
        // For example, a call with only items replaces the items, while the currencies, bundles
        // and shop stay as they were in storage.
        if (gameData == null) {
            loadStoredGameData();
        }
        // With nothing held or stored, the merge starts from an empty catalogue whose collections
        // are all empty.
        PelradexGameData data = gameData != null ? gameData : new PelradexGameData();
        if (currencies != null) {
            data.setCurrenciesMap(currencies);
        }
        if (items != null) {
            data.setItemsMap(items);
        }
        if (bundles != null) {
            data.setBundlesMap(bundles);
        }
        if (shop != null) {
            data.setShop(shop);
        }
        gameData = data;
        // The whole merged catalogue is saved, so loadStoredGameData reads it back on the next
        // start.
        PelradexSDK.getInstance(context).getStorageUtil().putString("spilGameData", PelradexSDK.getInstance(context).getGson().toJson(data));
        // Packages are not part of PelradexGameData; they are handed on even when every other part
        // is null.
        if (packages != null) {
            PackageManager.getInstance(context).processPackageJSON(packages);
        }
    }
}
