/*
 * Keeps a JSON string of per-placement analytics up to date. mergeIntoJson parses the string into
 * PlacementData objects with parseList, adds one AnalyticsData to the matching placement or
 * appends a new one, and writes the whole array back.
 */
package com.zalnelia.bluestack.util.analytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class AnalyticsSerializer {

    /**
     * Empty input or "[]" gives a one-element array. Otherwise the first placement with the same
     * name is updated where it sits, or a new one is appended; for example, data for "feed" merged
     * into an array holding only "home" gives ["home", "feed"]. Any JSONException returns "",
     * which drops all earlier records.
     */
    public static String mergeIntoJson(String currentRecord, AnalyticsData analyticsData) {
        if (currentRecord.isEmpty() || currentRecord.equals("[]")) {
            PlacementData placementData = new PlacementData(analyticsData.getPlacement());
            placementData.recordEntry(analyticsData);
            JSONArray placementsArray = new JSONArray();
            try {
                placementsArray.put(placementData.toJson());
                return placementsArray.toString();
            } catch (JSONException e) {
                return "";
            }

        } else {
            try {
                ArrayList<PlacementData> placements = parseList(currentRecord);
                int placementToUpdate = -1;
                for (int index = 0; index < placements.size(); index++) {
                    PlacementData testPlacement = placements.get(index);
                    if (testPlacement.getPlacement().equals(analyticsData.getPlacement())) {
                        placementToUpdate = index;
                        break;
                    }
                }

                if (placementToUpdate > -1) {
                    PlacementData oldPlacement = placements.get(placementToUpdate);
                    // Removing and re-adding at the same index keeps the array order; the object
                    // itself is changed in place.
                    placements.remove(placementToUpdate);
                    oldPlacement.recordEntry(analyticsData);
                    placements.add(placementToUpdate, oldPlacement);
                } else {
                    PlacementData newPlacement = new PlacementData(analyticsData.getPlacement());
                    newPlacement.recordEntry(analyticsData);
                    placements.add(newPlacement);
                }

                JSONArray placementsArray = new JSONArray();
                for (int index = 0; index < placements.size(); index++) {
                    PlacementData placementData = placements.get(index);
                    placementsArray.put(placementData.toJson());
                }
                return placementsArray.toString();
            } catch (JSONException e) {
                return "";
            }
        }
    }

    /**
     * Elements are cast to JSONObject, so a non-object element throws ClassCastException, which
     * the JSONException handlers do not catch.
     */
    public static ArrayList<PlacementData> parseList(String json) throws JSONException {
        ArrayList<PlacementData> toReturn = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int index = 0; index < jsonArray.length(); index++) {
            PlacementData placementData = new PlacementData((JSONObject) jsonArray.get(index));
            toReturn.add(placementData);
        }
        return toReturn;
    }
}
