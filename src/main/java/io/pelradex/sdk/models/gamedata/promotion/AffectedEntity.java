/*
 * One entity a promotion applies to, named by a type string and an id.
 */
package io.pelradex.sdk.models.gamedata.promotion;

public class AffectedEntity {
    private String type;
    private int id;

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
}
