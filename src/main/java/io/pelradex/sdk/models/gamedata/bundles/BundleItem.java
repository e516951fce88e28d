/*
 * One entry of a bundle: an id, a type string and an amount, through plain getters and setters.
 * Nothing here checks that the id fits the type.
 */
package io.pelradex.sdk.models.gamedata.bundles;

public class BundleItem {
    private int id;
    private String type;
    private int amount;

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

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
