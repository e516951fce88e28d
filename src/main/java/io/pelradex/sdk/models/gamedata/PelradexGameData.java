/*
 * Holds the catalogue as maps keyed by integer id plus a list of shop tabs. All four start empty,
 * so a new instance reads as an empty catalogue. Setters store the given collection itself, and
 * getters return the live one, so changes made through either show in the held catalogue.
 */
package io.pelradex.sdk.models.gamedata;

import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.shop.Tab;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The game's catalogue: currencies, items, bundles and the shop.
 */
public class PelradexGameData {
    private Map<Integer, Currency> currenciesMap = new HashMap<>();
    /**
     * getItem and getGacha look items up here by id.
     */
    private Map<Integer, Item> itemsMap = new HashMap<>();
    private Map<Integer, Bundle> bundlesMap = new HashMap<>();
    private ArrayList<Tab> shop = new ArrayList<>();

    public Map<Integer, Currency> getCurrenciesMap() {
        return currenciesMap;
    }

    public void setCurrenciesMap(Map<Integer, Currency> currenciesMap) {
        this.currenciesMap = currenciesMap;
    }

    public Map<Integer, Item> getItemsMap() {
        return itemsMap;
    }

    public void setItemsMap(Map<Integer, Item> itemsMap) {
        this.itemsMap = itemsMap;
    }

    public Map<Integer, Bundle> getBundlesMap() {
        return bundlesMap;
    }

    public void setBundlesMap(Map<Integer, Bundle> bundlesMap) {
        this.bundlesMap = bundlesMap;
    }

    public ArrayList<Tab> getShop() {
        return shop;
    }

    public void setShop(ArrayList<Tab> shop) {
        this.shop = shop;
    }
}
