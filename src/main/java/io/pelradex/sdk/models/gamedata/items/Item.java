/*
 * Holds one item definition as mutable fields behind getter and setter pairs, and the only logic
 * is the null repair in getContent. Identity and display text, stock numbers, duplicate and
 * uniqueness flags, gacha settings with a list of GachaContent entries, and a free-form Gson
 * JsonObject of extra properties sit side by side. Getters return the stored references
 * themselves, so a caller that changes a returned list or JsonObject changes this item.
 */
package io.pelradex.sdk.models.gamedata.items;

import com.google.gson.JsonObject;

import io.pelradex.sdk.models.gamedata.gacha.GachaContent;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Item {
    private int id;
    private String displayName;
    private String displayDescription;

    private String name;
    private String reportingName;
    private int type;
    private String imageUrl;

    private int initialValue;
    private int limit;
    private boolean allowDuplicates;
    private boolean isUnique;

    /**
     * Unlike content, this has no default, so getDuplicateReward returns null until
     * setDuplicateReward is called.
     */
    private GachaContent duplicateReward;
    private boolean isGacha;
    private boolean shouldReroll;
    /**
     * Starts as an empty list, but setContent can replace it with null, and getContent then puts
     * an empty list back.
     */
    private ArrayList<GachaContent> content = new ArrayList<>();

    /**
     * No default, so getProperties returns null until setProperties is called.
     */
    private JsonObject properties;

    /**
     * doesAllowDuplicates and shouldReroll are the read accessors for allowDuplicates and
     * shouldReroll, while setGacha and setUnique write isGacha and isUnique.
     */
    public boolean doesAllowDuplicates() {
        return allowDuplicates;
    }

    public ArrayList<GachaContent> getContent() {
        // Stores the new list in the field rather than only returning it, so later calls get the
        // same list and additions through it are kept. For example, after setContent(null),
        // getContent().add(x) leaves a one-element list on the item.
        if(content == null) content = new ArrayList<>();
        return content;
    }

    public String getDisplayDescription() {
        return displayDescription;
    }

    public String getDisplayName() {
        return displayName;
    }

    public GachaContent getDuplicateReward() {
        return duplicateReward;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getInitialValue() {
        return initialValue;
    }

    public int getLimit() {
        return limit;
    }

    public String getName() {
        return name;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public String getReportingName() {
        return reportingName;
    }

    public int getType() {
        return type;
    }

    public boolean isGacha() {
        return isGacha;
    }

    public boolean isUnique() {
        return isUnique;
    }

    public void setAllowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so the caller's later changes show
     * through getContent; null is accepted and handled there.
     */
    public void setContent(ArrayList<GachaContent> content) {
        this.content = content;
    }

    public void setDisplayDescription(String displayDescription) {
        this.displayDescription = displayDescription;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuplicateReward(GachaContent duplicateReward) {
        this.duplicateReward = duplicateReward;
    }

    public void setGacha(boolean gacha) {
        isGacha = gacha;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInitialValue(int initialValue) {
        this.initialValue = initialValue;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }

    public void setReportingName(String reportingName) {
        this.reportingName = reportingName;
    }

    public void setShouldReroll(boolean shouldReroll) {
        this.shouldReroll = shouldReroll;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnique(boolean unique) {
        isUnique = unique;
    }

    public boolean shouldReroll() {
        return shouldReroll;
    }
}
