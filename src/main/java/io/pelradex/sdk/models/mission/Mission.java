/*
 * Holds one mission: a containerId string, matching the field of the same name in Container though
 * nothing here checks it, its own missionId, string prerequisite and unlock lists, game-level
 * prerequisites and unlocks as JsonObjects, activation costs, objectives, rewards and extra
 * properties. Every list and JsonObject field starts empty, so its getter returns non-null until a
 * setter stores null. The two id strings start null.
 */
package io.pelradex.sdk.models.mission;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class Mission {
    /**
     * Both ids start null and are plain strings; nothing here checks their format or that they are
     * unique.
     */
    private String containerId;
    private String missionId;
    private ArrayList<String> missionPrerequisites = new ArrayList<>();
    private ArrayList<String> missionUnlocks = new ArrayList<>();

    /**
     * Unlike missionPrerequisites and missionUnlocks, these are free-form JsonObjects, and this
     * class reads none of their keys.
     */
    private JsonObject gamePrerequisites = new JsonObject();
    private JsonObject gameUnlocks = new JsonObject();
    private ArrayList<MissionActivationCost> activationCost = new ArrayList<>();
    /**
     * Each Objective carries a type string and a JsonObject of data.
     */
    private ArrayList<Objective> objectives = new ArrayList<>();
    private ArrayList<MissionRewards> rewards = new ArrayList<>();
    private JsonObject properties = new JsonObject();

    /**
     * Getters return the stored list or JsonObject itself. For example, getObjectives().add(o) on
     * a new Mission gives a one-element objectives list without any setter call.
     */
    public ArrayList<MissionActivationCost> getActivationCost() {
        return activationCost;
    }

    public String getContainerId() {
        return containerId;
    }

    public JsonObject getGamePrerequisites() {
        return gamePrerequisites;
    }

    public JsonObject getGameUnlocks() {
        return gameUnlocks;
    }

    public String getMissionId() {
        return missionId;
    }

    public ArrayList<String> getMissionPrerequisites() {
        return missionPrerequisites;
    }

    public ArrayList<String> getMissionUnlocks() {
        return missionUnlocks;
    }

    public ArrayList<Objective> getObjectives() {
        return objectives;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public ArrayList<MissionRewards> getRewards() {
        return rewards;
    }

    public void setActivationCost(ArrayList<MissionActivationCost> activationCost) {
        this.activationCost = activationCost;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public void setGamePrerequisites(JsonObject gamePrerequisites) {
        this.gamePrerequisites = gamePrerequisites;
    }

    public void setGameUnlocks(JsonObject gameUnlocks) {
        this.gameUnlocks = gameUnlocks;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public void setMissionPrerequisites(ArrayList<String> missionPrerequisites) {
        this.missionPrerequisites = missionPrerequisites;
    }

    public void setMissionUnlocks(ArrayList<String> missionUnlocks) {
        this.missionUnlocks = missionUnlocks;
    }

    public void setObjectives(ArrayList<Objective> objectives) {
        this.objectives = objectives;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }

    public void setRewards(ArrayList<MissionRewards> rewards) {
        this.rewards = rewards;
    }
}
