/*
 * Pairs an objective type string, null until set, with a JsonObject of data that starts empty and
 * is returned by reference.
 */
package io.pelradex.sdk.models.mission;

import com.google.gson.JsonObject;

public class Objective {
    private String type;
    private JsonObject data = new JsonObject();

    public JsonObject getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }
}
