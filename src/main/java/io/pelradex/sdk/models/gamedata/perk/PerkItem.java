/*
 * Names a perk and lists its price reductions, additions and gacha weights in public fields, and
 * can make a deep copy of itself.
 */
package io.pelradex.sdk.models.gamedata.perk;

import java.util.ArrayList;

public class PerkItem {
    public String name;

    public ArrayList<PerkPriceReduction> priceReductions = new ArrayList<>();
    public ArrayList<PerkAddition> additions = new ArrayList<>();
    public ArrayList<PerkGachaWeight> gachaWeights = new ArrayList<>();

    /**
     * Builds a new PerkItem with fresh lists whose elements are each cloned, so edits to the copy
     * do not reach this one; name is shared, since a String cannot change. It does not call
     * super.clone, so Cloneable is not needed. A null list field throws NullPointerException.
     */
    @Override
    public PerkItem clone() {
        final PerkItem item = new PerkItem();
        item.name = name;

        final ArrayList<PerkPriceReduction> priceReductions = new ArrayList<>();
        for (final PerkPriceReduction reduction : this.priceReductions) {
            priceReductions.add(reduction.clone());
        }
        item.priceReductions = priceReductions;

        final ArrayList<PerkAddition> additions = new ArrayList<>();
        for (final PerkAddition addition : this.additions) {
            additions.add(addition.clone());
        }
        item.additions = additions;

        final ArrayList<PerkGachaWeight> gachaWeights = new ArrayList<>();

        for (final PerkGachaWeight gachaWeight : this.gachaWeights) {
            gachaWeights.add(gachaWeight.clone());
        }
        item.gachaWeights = gachaWeights;

        return item;
    }
}
