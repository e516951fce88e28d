/*
 * Holds stacked items keyed by numeric id and unique items keyed by string id, each kept in both a
 * list and a map, plus a logic string and an offset. The maps hold the working state: BuildForJson
 * gathers them back into lists on a new instance, and toJson serializes with Gson and strips the
 * map fields. clone deep-copies all four collections, and updateItem writes amount and delta into
 * an existing map entry.
 */
package io.pelradex.sdk.models.userdata.inventory;

import com.google.gson.Gson;

import io.pelradex.sdk.models.gamedata.items.Item;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Inventory {
    private ConcurrentHashMap<Integer, PlayerItem> itemsMap;
    private ArrayList<PlayerItem> items;
    private ConcurrentHashMap<String, UniquePlayerItem> uniqueItemsMap;
    private ArrayList<UniquePlayerItem> uniqueItems;
    private String logic;
    private long offset;

    public Inventory()
    {
        this.itemsMap=new ConcurrentHashMap();
        this.items = new ArrayList();
        this.uniqueItemsMap=new ConcurrentHashMap();
        this.uniqueItems = new ArrayList();
    }

    /**
     * Fills a new Inventory's lists from this one's maps; its maps stay empty. Stacked items with
     * both amount and delta zero are left out, e.g. amount 0 delta 0 is dropped while amount 0
     * delta -2 is kept, and every unique item is kept. Entries are the same objects as in the
     * maps, not copies.
     */
    public Inventory BuildForJson()
    {
        Inventory forJson = new Inventory();
        for (PlayerItem item:itemsMap.values()) {
            if(item.getAmount()!=0 || item.getDelta()!=0)
                forJson.items.add(item);
        }
        forJson.uniqueItems.addAll(uniqueItemsMap.values());
        forJson.setOffset(offset);
        forJson.setLogic(logic);
        return forJson;
    }

    @Override
    public Inventory clone()
    {
        Inventory clone = new Inventory();
        // The null checks cover collections replaced through the setters; each value goes through
        // its own clone, so the copy shares no item objects with this one.
        if (itemsMap != null) {
            for (Map.Entry<Integer, PlayerItem> entry : itemsMap.entrySet()) {
                clone.getItemsMap().put(entry.getKey(), entry.getValue().clone());
            }
        }

        // Sprawdź, czy uniqueItemsMap nie jest null i sklonuj wszystkie elementy
        if (uniqueItemsMap != null) {
            for (Map.Entry<String, UniquePlayerItem> entry : uniqueItemsMap.entrySet()) {
                clone.getUniqueItemsMap().put(entry.getKey(), entry.getValue().clone());
            }
        }

        // Sprawdź, czy items nie jest null i sklonuj wszystkie elementy
        if (items != null) {
            for (PlayerItem item : items) {
                clone.getItems().add(item.clone());
            }
        }

        if (uniqueItems != null) {
            for (UniquePlayerItem uniquePlayerItem : uniqueItems) {
                clone.getUniqueItems().add(uniquePlayerItem.clone());
            }
        }

        clone.setOffset(offset);
        clone.setLogic(logic);
        return clone;
    }

    /**
     * Reads the items list, not itemsMap, so once entries have been moved into the map and the
     * list cleared it returns an empty list.
     */
    public ArrayList<PlayerItem> getGachas(){
       ArrayList<PlayerItem> gachas = new ArrayList<PlayerItem>();
       ArrayList<PlayerItem> items = getItems();
       for (PlayerItem item : items) {
            if (item.isGacha()){
                gachas.add(item);
            }
        }
        return gachas;
    }


    public ArrayList<PlayerItem> getItems() {
        return this.items;
    }

    public ConcurrentHashMap<Integer, PlayerItem> getItemsMap() {
        return this.itemsMap;
    }

    public String getLogic() {
        return this.logic;
    }

    public long getOffset() {
        return this.offset;
    }

    public ArrayList<UniquePlayerItem> getUniqueItems() {
        return this.uniqueItems;
    }

    public ConcurrentHashMap<String, UniquePlayerItem> getUniqueItemsMap() {
        return this.uniqueItemsMap;
    }

    public void setItems(ArrayList<PlayerItem> items) {
        this.items = items;
    }

    public void setItemsMap(ConcurrentHashMap<Integer, PlayerItem> itemsMap) {
        this.itemsMap = itemsMap;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setUniqueItems(ArrayList<UniquePlayerItem> uniqueItems) {
        this.uniqueItems = uniqueItems;
    }

    public void setUniqueItemsMap(ConcurrentHashMap<String, UniquePlayerItem> uniqueItemsMap) {
        this.uniqueItemsMap = uniqueItemsMap;
    }

    /**
     * Gson serializes every field, then both map keys are removed so only the lists, logic and
     * offset remain; if JSONObject parsing throws, the stack trace is printed and null is
     * returned.
     */
    public JSONObject toJson(Gson gson) {
        JSONObject json = null;
        try {
            json = new JSONObject(gson.toJson(this));
            json.remove("itemsMap");
            json.remove("uniqueItemsMap");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The id must already be in itemsMap, or get returns null and this throws
     * NullPointerException; only amount and delta are copied onto the stored object.
     */
    public void updateItem(PlayerItem itemQuantity)
    {
        getItemsMap().get(itemQuantity.getId()).setAmount(itemQuantity.getAmount());
        getItemsMap().get(itemQuantity.getId()).setDelta(itemQuantity.getDelta());
    }
}
