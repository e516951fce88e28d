/*
 * Replaces a price amount for one id within a promotion; the values are stored as given.
 */
package io.pelradex.sdk.models.gamedata.promotion;

public class PriceOverride {
    private int id;
    private int amount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
