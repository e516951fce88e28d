/*
 * Describes a bundle with display text, a numeric id, an image URL, a name, free-form JSON
 * properties and lists of prices and items, exposed through plain getters and setters.
 */
package io.pelradex.sdk.models.gamedata.bundles;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class Bundle {
    private String displayDescription;
    private String displayName;
    private int id;
    private String imageUrl;
    private String name;
    /**
     * Kept as a raw JsonObject and stays null until set, since it has no default.
     */
    private JsonObject properties;
    /**
     * Both lists start empty rather than null, so callers can iterate them until a setter replaces
     * them.
     */
    private ArrayList<BundlePrice> prices = new ArrayList<>();
    private ArrayList<BundleItem> items = new ArrayList<>();

    public String getDisplayDescription() {
        return displayDescription;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes this bundle.
     */
    public ArrayList<BundleItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public ArrayList<BundlePrice> getPrices() {
        return prices;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public void setDisplayDescription(String displayDescription) {
        this.displayDescription = displayDescription;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setItems(ArrayList<BundleItem> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrices(ArrayList<BundlePrice> prices) {
        this.prices = prices;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }
}
