/*
 * A perk addition with public id, type and value. clone copies all three into a new object.
 */
package io.pelradex.sdk.models.gamedata.perk;

public class PerkAddition {
    public int id;
    public String type;
    public int additionValue;

    public PerkAddition clone() {
        PerkAddition copy = new PerkAddition();
        copy.id = id;
        copy.type = type;
        copy.additionValue = additionValue;
        return copy;
    }
}
