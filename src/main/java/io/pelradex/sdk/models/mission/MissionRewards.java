/*
 * One mission reward as a type string, an id and an amount, with plain getters and setters and no
 * checks.
 */
package io.pelradex.sdk.models.mission;

public class MissionRewards {
    private String type;
    private int id;
    private int amount;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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
