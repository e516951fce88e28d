/*
 * One possible result of a gacha: id, type, weight, amount and position. clone gives an
 * independent copy.
 */
package io.pelradex.sdk.models.gamedata.gacha;

public class GachaContent {
    private int id;
    private String type;
    private int weight;
    private int amount;
    private int position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Overrides Object.clone with a public method returning GachaContent. It copies each field by
     * hand, so Cloneable and CloneNotSupportedException play no part. The fields are primitives or
     * immutable Strings, so the copy shares nothing that can change.
     */
    public GachaContent clone() {
        GachaContent copy = new GachaContent();
        copy.id = id;
        copy.type = type;
        copy.weight = weight;
        copy.amount = amount;
        copy.position = position;
        return copy;
    }
}
