/*
 * Groups a named shop tab's Entry list and ImageEntry list with a JsonObject of properties.
 */
package io.pelradex.sdk.models.gamedata.shop;

import com.google.gson.JsonObject;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Tab {
    private String name;
    private ArrayList<ImageEntry> imageEntries = new ArrayList<>();
    /**
     * Both lists start empty and are handed out and replaced by reference, so edits through
     * getEntries change this tab; name and properties start null.
     */
    private ArrayList<Entry> entries = new ArrayList<>();
    private JsonObject properties;

    public ArrayList<Entry> getEntries() {
        return entries;
    }

    public ArrayList<ImageEntry> getImageEntries() {
        return imageEntries;
    }

    public String getName() {
        return name;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public void setEntries(ArrayList<Entry> entries) {
        this.entries = entries;
    }

    public void setImageEntries(ArrayList<ImageEntry> imageEntries) {
        this.imageEntries = imageEntries;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }
}
