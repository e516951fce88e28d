/*
 * A perk price reduction for a currency. clone copies both int fields into a new object.
 */
package io.pelradex.sdk.models.gamedata.perk;

public class PerkPriceReduction {
    public int currencyId;
    public int discountValue;

    public PerkPriceReduction clone() {
        PerkPriceReduction copy = new PerkPriceReduction();
        copy.currencyId = currencyId;
        copy.discountValue = discountValue;
        return copy;
    }
}
