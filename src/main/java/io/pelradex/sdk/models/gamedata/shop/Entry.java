/*
 * Describes one shop entry: an id, a type string, a label, a position, a list of ImageEntry values
 * and a JsonObject of properties.
 */
package io.pelradex.sdk.models.gamedata.shop;

import com.google.gson.JsonObject;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Entry {
    private int id;
    /**
     * Defaults to an empty string, so getType returns non-null until setType is given null; label
     * and properties have no default and start null.
     */
    private String type = "";

    private String label;

    /**
     * Defaults to 0, and nothing here checks its range.
     */
    private int position;

    /**
     * Starts empty. The getter returns this list itself, and the setter stores the caller's list
     * without copying.
     */
    private ArrayList<ImageEntry> imageEntries = new ArrayList<>();

    private JsonObject properties;

    public int getId() {
        return id;
    }

    public ArrayList<ImageEntry> getImageEntries() {
        return imageEntries;
    }

    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public String getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageEntries(ArrayList<ImageEntry> imageEntries) {
        this.imageEntries = imageEntries;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }

    public void setType(String type) {
        this.type = type;
    }
}
