/*
 * Holds a mission container: its containerId, two string lists for prerequisites and unlocks, a
 * list of ContainerRewards and a JsonObject of properties. Each collection and the JsonObject
 * start empty, while containerId starts null.
 */
package io.pelradex.sdk.models.mission;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class Container {
    private String containerId;
    /**
     * Getters return these lists themselves and setters store the caller's list without copying,
     * so a setter given null makes the matching getter return null.
     */
    private ArrayList<String> containerPrerequisites = new ArrayList<>();
    private ArrayList<String> containerUnlocks = new ArrayList<>();

    private ArrayList<ContainerRewards> rewards = new ArrayList<>();
    /**
     * Starts as an empty JsonObject, so getProperties is non-null until setProperties(null) is
     * called.
     */
    private JsonObject properties = new JsonObject();

    public String getContainerId() {
        return containerId;
    }

    public ArrayList<String> getContainerPrerequisites() {
        return containerPrerequisites;
    }

    public ArrayList<String> getContainerUnlocks() {
        return containerUnlocks;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public ArrayList<ContainerRewards> getRewards() {
        return rewards;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public void setContainerPrerequisites(ArrayList<String> containerPrerequisites) {
        this.containerPrerequisites = containerPrerequisites;
    }

    public void setContainerUnlocks(ArrayList<String> containerUnlocks) {
        this.containerUnlocks = containerUnlocks;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }

    public void setRewards(ArrayList<ContainerRewards> rewards) {
        this.rewards = rewards;
    }
}
