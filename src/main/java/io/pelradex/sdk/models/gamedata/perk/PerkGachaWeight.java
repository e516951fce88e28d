/*
 * A perk's gacha weight for an id and type. clone copies every field into a new object.
 */
package io.pelradex.sdk.models.gamedata.perk;

public class PerkGachaWeight {
    public int id;
    public String type;
    public int weight;

    public PerkGachaWeight clone() {
        PerkGachaWeight copy = new PerkGachaWeight();
        copy.id = id;
        copy.type = type;
        copy.weight = weight;
        return copy;
    }
}
