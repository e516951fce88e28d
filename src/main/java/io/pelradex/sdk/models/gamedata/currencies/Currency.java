/*
 * Describes one currency: its id, internal name, type code, display texts, image url, initial
 * value and limit. Every setter stores its value as given. Nothing here keeps initialValue within
 * limit or rejects negatives.
 */
package io.pelradex.sdk.models.gamedata.currencies;

public class Currency {
    private int id;
    private String name;
    /**
     * An int code, unlike the string type fields of bundle, gacha and mission entries.
     */
    private int type;
    /**
     * displayName and displayDescription are kept apart from name.
     */
    private String displayName;
    private String displayDescription;
    private String imageUrl;
    /**
     * The starting amount; an unset value is 0.
     */
    private int initialValue;
    private int limit;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayDescription() {
        return displayDescription;
    }

    public void setDisplayDescription(String displayDescription) {
        this.displayDescription = displayDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(int initialValue) {
        this.initialValue = initialValue;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
