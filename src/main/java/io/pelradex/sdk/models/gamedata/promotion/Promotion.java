/*
 * Holds a promotion's id, name, purchase counts, validity window and three entity lists. The lists
 * start empty rather than null. isValid is the only logic: it checks the window against the device
 * clock and does not compare amountPurchased with maxPurchase. With the default start and end of
 * 0, a fresh instance is never valid, because the current time is always past 0.
 */
package io.pelradex.sdk.models.gamedata.promotion;

import java.util.ArrayList;
import java.util.List;

/**
 * A promotion of bundles or packages, valid from startDate to endDate (milliseconds since the epoch).
 */
public class Promotion {
    private int id;
    private String name;
    /**
     * Neither count is checked here, so amountPurchased can exceed maxPurchase.
     */
    private int amountPurchased;
    private int maxPurchase;
    private long startDate;
    private long endDate;
    private List<PriceOverride> priceOverride = new ArrayList<>();
    private List<ExtraEntity> extraEntities = new ArrayList<>();
    private List<AffectedEntity> affectedEntities = new ArrayList<>();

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

    public int getAmountPurchased() {
        return amountPurchased;
    }

    public void setAmountPurchased(int amountPurchased) {
        this.amountPurchased = amountPurchased;
    }

    public int getMaxPurchase() {
        return maxPurchase;
    }

    public void setMaxPurchase(int maxPurchase) {
        this.maxPurchase = maxPurchase;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public List<PriceOverride> getPriceOverride() {
        return priceOverride;
    }

    public void setPriceOverride(List<PriceOverride> priceOverride) {
        this.priceOverride = priceOverride;
    }

    public List<ExtraEntity> getExtraEntities() {
        return extraEntities;
    }

    public void setExtraEntities(List<ExtraEntity> extraEntities) {
        this.extraEntities = extraEntities;
    }

    public List<AffectedEntity> getAffectedEntities() {
        return affectedEntities;
    }

    public void setAffectedEntities(List<AffectedEntity> affectedEntities) {
        this.affectedEntities = affectedEntities;
    }

    /**
     * Both ends are inclusive. With startDate 1000 and endDate 2000, a now of 1000 or 2000 gives
     * true, while 999 or 2001 gives false. It reads System.currentTimeMillis, so the result
     * follows the device clock.
     */
    public boolean isValid() {
        long now = System.currentTimeMillis();
        return startDate <= now && now <= endDate;
    }
}
