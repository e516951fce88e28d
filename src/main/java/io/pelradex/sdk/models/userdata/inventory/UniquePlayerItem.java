/*
 * A PlayerItem for one individually tracked copy, adding a uniqueId, a status and a JSON object of
 * per-copy properties. clone builds the catalogue part through the Item constructor, then copies
 * the counters through the setters, because the counter fields are private to PlayerItem. After
 * that it copies the unique fields.
 */
package io.pelradex.sdk.models.userdata.inventory;

import com.google.gson.JsonObject;
import io.pelradex.sdk.models.gamedata.items.Item;

/**
 * One unique item the player holds, with its own id and properties.
 */
public class UniquePlayerItem extends PlayerItem {
    private String uniqueId;
    private String status;
    /**
     * Starts as an empty JsonObject, so the getter returns null only after
     * setUniqueProperties(null).
     */
    private JsonObject uniqueProperties = new JsonObject();

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public JsonObject getUniqueProperties() {
        return uniqueProperties;
    }

    public void setUniqueProperties(JsonObject uniqueProperties) {
        this.uniqueProperties = uniqueProperties;
    }

    public UniquePlayerItem() {
    }

    public UniquePlayerItem(Item item) {
        super(item);
    }

    public UniquePlayerItem clone() {
        UniquePlayerItem copy = new UniquePlayerItem(this);
        copy.setAmount(getAmount());
        copy.setDelta(getDelta());
        copy.setOverflow(getOverflow());
        copy.uniqueId = uniqueId;
        copy.status = status;
        // The reference is copied, not the object, so a property added through one copy shows in
        // the other.
        copy.uniqueProperties = uniqueProperties;
        return copy;
    }
}
