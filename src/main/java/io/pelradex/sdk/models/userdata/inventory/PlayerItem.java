/*
 * Extends a catalogue Item with the player's amount, delta, overflow and value. A PlayerItem is
 * built from an Item through populateValues, which copies the catalogue fields and leaves the four
 * player counters untouched. clone relies on this: it copies the catalogue part with the copy
 * constructor, then copies the counters.
 */
package io.pelradex.sdk.models.userdata.inventory;

import io.pelradex.sdk.models.gamedata.gacha.GachaContent;
import io.pelradex.sdk.models.gamedata.items.Item;

import java.util.ArrayList;

/**
 * An item of the game with the amount the player holds.
 */
public class PlayerItem extends Item {
    /**
     * The number the player holds; 0 until set.
     */
    private int amount;
    private int delta;
    private int overflow;
    /** Carried with the item in the data the player merges (UserDataManager.mergeUserData reads it). */
    private int value;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public int getOverflow() {
        return overflow;
    }

    public void setOverflow(int overflow) {
        this.overflow = overflow;
    }

    public PlayerItem() {
    }

    /**
     * Only the catalogue values are copied; amount, delta, overflow and value start at 0.
     */
    public PlayerItem(Item item) {
        populateValues(item);
    }

    public PlayerItem clone() {
        // The copy constructor runs populateValues on this object, so the counters must be copied
        // after it or they would stay 0.
        PlayerItem copy = new PlayerItem(this);
        copy.amount = amount;
        copy.delta = delta;
        copy.overflow = overflow;
        copy.value = value;
        return copy;
    }

    /**
     * Copies the catalogue values of the item; the amount stays as it is.
     */
    public void populateValues(Item item) {
        setId(item.getId());
        setName(item.getName());
        setReportingName(item.getReportingName());
        setType(item.getType());
        setDisplayName(item.getDisplayName());
        setDisplayDescription(item.getDisplayDescription());
        setImageUrl(item.getImageUrl());
        setInitialValue(item.getInitialValue());
        setLimit(item.getLimit());
        setAllowDuplicates(item.doesAllowDuplicates());
        setUnique(item.isUnique());
        setDuplicateReward(item.getDuplicateReward());
        setGacha(item.isGacha());
        setShouldReroll(item.shouldReroll());
        // Each gacha content entry is cloned, so the new list can be changed without touching the
        // source item's list.
        ArrayList<GachaContent> content = new ArrayList<>();
        for (GachaContent entry : item.getContent()) {
            content.add(entry.clone());
        }
        setContent(content);
        // Properties are set from whatever getProperties returns, without a clone step.
        setProperties(item.getProperties());
    }
}
