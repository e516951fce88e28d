/*
 * A bundle price as a currency id and a value, through plain getters and setters; neither value is
 * range-checked.
 */
package io.pelradex.sdk.models.gamedata.bundles;

public class BundlePrice {
    private int currencyId;
    private int value;

    public int getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(int currencyId) {
        this.currencyId = currencyId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
