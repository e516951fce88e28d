/*
 * Decodes a mission configuration response into a list of containers and a list of missions, and
 * hands both to the mission configuration manager. Each model is mapped with Gson from its
 * element's JSON text. Nested JSON objects (properties, game prerequisites, game unlocks and each
 * objective's data) are then parsed into Gson JsonObject trees and set on the model. processData
 * forwards the lists only for a request action.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class MissionResponseEvent extends ResponseEvent {

    /**
     * Null when the response has no "containers" key; receivedMissions is likewise null without a
     * "missions" key.
     */
    private ArrayList<Container> receivedContainers = null;
    private ArrayList<Mission> receivedMissions = null;

    MissionResponseEvent(ResponseEvent responseEvent) {
        try {
            Gson gson = new Gson();
            JsonParser jsonParser;

            if(responseEvent.responseData.has("containers")) {
                receivedContainers = new ArrayList<>();
                jsonParser = new JsonParser();
                JSONArray containerJSONArray = responseEvent.responseData.getJSONArray("containers");
                for(int i = 0; i < containerJSONArray.length(); i++) {
                    Container gsonContainer = gson.fromJson(containerJSONArray.getJSONObject(i).toString(), Container.class);
                    if(containerJSONArray.getJSONObject(i).has("properties")) {
                        JsonObject gsonJSONObject = (JsonObject) jsonParser.parse(containerJSONArray.getJSONObject(i).getJSONObject("properties").toString());
                        gsonContainer.setProperties(gsonJSONObject);
                    }
                    receivedContainers.add(gsonContainer);
                }
            }

            if(responseEvent.responseData.has("missions")) {
                receivedMissions = new ArrayList<>();
                jsonParser = new JsonParser();
                JSONArray missionJSONArray = responseEvent.responseData.getJSONArray("missions");

                for(int i = 0; i < missionJSONArray.length(); i++) {
                    Mission gsonMission = gson.fromJson(missionJSONArray.getJSONObject(i).toString(), Mission.class);

                    if(missionJSONArray.getJSONObject(i).has("properties")) {
                        JsonObject gsonJSONObject = (JsonObject) jsonParser.parse(missionJSONArray.getJSONObject(i).getJSONObject("properties").toString());
                        gsonMission.setProperties(gsonJSONObject);
                    }

                    // gamePrerequisites and gameUnlocks follow the same pattern as properties.
                    // Each is optional, but when present it must be a JSON object or getJSONObject
                    // throws.
                    if(missionJSONArray.getJSONObject(i).has("gamePrerequisites")) {
                        JsonObject gsonJSONObject = (JsonObject) jsonParser.parse(missionJSONArray.getJSONObject(i).getJSONObject("gamePrerequisites").toString());
                        gsonMission.setGamePrerequisites(gsonJSONObject);
                    }

                    if(missionJSONArray.getJSONObject(i).has("gameUnlocks")) {
                        JsonObject gsonJSONObject = (JsonObject) jsonParser.parse(missionJSONArray.getJSONObject(i).getJSONObject("gameUnlocks").toString());
                        gsonMission.setGameUnlocks(gsonJSONObject);
                    }

                    // Objective data is set by index onto the objectives parsed by Gson
                    JSONArray objectiveJSONArray = missionJSONArray.getJSONObject(i).getJSONArray("objectives");
                    // The mission needs an "objectives" array and each of its elements needs a
                    // "data" object. If either is missing, or if Gson produced fewer objectives
                    // than the JSON holds, an exception ends parsing here.
                    for(int j = 0; j < objectiveJSONArray.length(); j++) {
                        JsonObject gsonJSONObject = (JsonObject) jsonParser.parse(objectiveJSONArray.getJSONObject(j).getJSONObject("data").toString());
                        gsonMission.getObjectives().get(j).setData(gsonJSONObject);
                    }
                    // A mission is added only after all its objectives have their data, so a
                    // failure never appends a half-filled mission.
                    receivedMissions.add(gsonMission);
                }
            }

            this.setName(responseEvent.getName());
            this.setType(responseEvent.getType());
            this.setAction(responseEvent.getAction());
            this.responseData = responseEvent.responseData;
        } catch (Exception e) {
            // A failure keeps whatever lists were built so far, including a partly filled missions
            // list, and skips copying the header fields.
            e.printStackTrace();
        }
    }

    public ArrayList<Container> getReceivedContainers() {
        return receivedContainers;
    }

    public ArrayList<Mission> getReceivedMissions() {
        return receivedMissions;
    }

    @Override
    public void processData(Context ctx) {
        LoggingUtil.d("Processing data for GameDataResponseEvent");
            // This match is exact: the action is neither lowercased nor trimmed, so "Request" does
            // not reach the manager.
            if (this.getAction().equals("request")) {
                MissionConfigurationManager.getInstance(ctx).processMissionConfig(receivedContainers, receivedMissions);
            }
    }
}
