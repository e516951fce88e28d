/*
 * Holds one package definition: a numeric id, a separate string packageId, display text, an image
 * URL, a discount label, a list of PackageItem entries and a free-form JsonObject of properties,
 * all read and written through plain accessors.
 */
package io.pelradex.sdk.models.gamedata.packages;

import com.google.gson.JsonObject;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Package {
    /**
     * id and packageId are set independently and nothing here keeps them in step.
     */
    private int id;
    private String displayName;
    private String displayDescription;
    private String imageUrl;
    private String discountLabel;
    private String packageId;

    /**
     * Starts empty, and getItems returns this list itself, so additions through it change the
     * package. setItems may store null, which getItems then returns unchanged.
     */
    private ArrayList<PackageItem> items = new ArrayList<>();

    /**
     * No default, so getProperties returns null until set.
     */
    private JsonObject properties;

    public String getDiscountLabel() {
        return discountLabel;
    }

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

    public ArrayList<PackageItem> getItems() {
        return items;
    }

    public String getPackageId() {
        return packageId;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public void setDiscountLabel(String discountLabel) {
        this.discountLabel = discountLabel;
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

    public void setItems(ArrayList<PackageItem> items) {
        this.items = items;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }
}
