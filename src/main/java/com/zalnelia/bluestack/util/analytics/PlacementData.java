/*
 * Groups the AnalyticsData entries of one placement and keeps totalRequests in step with the
 * recorded requests. recordEntry raises the count of an entry matching on everything but the
 * count, or appends the given record. toJson writes short keys: p for placement, e for entries and
 * n for the total; each entry uses a for name, p for priority, s for status and n for count. The
 * JSONObject constructor reads these back and rebuilds the total by summing entry counts, ignoring
 * the stored top-level n.
 */
package com.zalnelia.bluestack.util.analytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class PlacementData {
    /**
     * getEntries hands out this live list, so changes the caller makes show up here.
     */
    private ArrayList<AnalyticsData> entries = new ArrayList<>();
    private final String placement;
    /**
     * Rises by exactly one per recordEntry call and is summed from entry counts when loaded from
     * JSON.
     */
    private int totalRequests;

    public PlacementData(String placement) {
        this.placement = placement;
    }

    /**
     * Returns true if every entry of this placement has a fully matching entry in testPlacement
     * and both hold the same number of entries.
     *
     * @param testPlacement the placement to compare with
     * @return true if the entries of testPlacement match this.entries
     */
    private boolean sameEntries(PlacementData testPlacement) {
        ArrayList<AnalyticsData> newEntries = testPlacement.getEntries();
        if (newEntries.size() != entries.size()) {
            return false;
        }

        for (AnalyticsData analyticsData : entries) {
            boolean match = false;
            // One entry in newEntries can satisfy several entries here; only equal size and the
            // existence of a full match are checked.
            for (int index = 0; index < newEntries.size(); index++) {
                AnalyticsData newData = newEntries.get(index);
                if (analyticsData.matchesFully(newData)) {
                    match = true;
                }
            }
            // An entry without a match means the placements are not equal, so stop comparing.
            if (!match) {
                return false;
            }
        }
        return true;
    }

    public ArrayList<AnalyticsData> getEntries() {
        return entries;
    }

    /**
     * With entries [("sdk", priority 1, status 0, n=2)], recording ("sdk", 1, 0) makes n=3 and
     * adds 1 to the total. A record with a different status is appended with its own count plus
     * one, so a record carrying n=4 is stored as 5 while the total still grows by only 1.
     */
    void recordEntry(AnalyticsData analyticsData) {
        for (int index =0; index <entries.size(); index++) {
            AnalyticsData foundAlready = entries.get(index);
            if (foundAlready.matchesIgnoringRequest(analyticsData)) {
                entries.remove(index);
                foundAlready.setAdServerAdRequest(foundAlready.getAdServerAdRequest() + 1);
                // Re-inserted at the same index so entry order, and the JSON order, stay stable.
                entries.add(index, foundAlready);
                totalRequests = totalRequests + 1;
                return;
            }
        }
        analyticsData.setAdServerAdRequest(analyticsData.getAdServerAdRequest() + 1);
        totalRequests = totalRequests + 1;
        // Stores the caller's object itself, so later changes to it also change this entry.
        entries.add(analyticsData);
    }

    public String getPlacement() {
        return placement;
    }

    public int getTotalRequests() {
        return totalRequests;
    }

    /**
     * Equal when the name, total and entries match; entries are compared as sets of full matches,
     * not by position.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlacementData)) {
            return false;
        }

        PlacementData newPlacement = (PlacementData) o;
        String newPlacementName = newPlacement.getPlacement();
        int newTotal = newPlacement.getTotalRequests();

        return this.placement.equals(newPlacementName) &&
                newTotal == totalRequests &&
                sameEntries(newPlacement);
    }

    /**
     * Returns the object as a Json object that can be posted to the server.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject placementDataObj = new JSONObject();
        JSONArray entries = new JSONArray();
        for (int index = 0; index < this.entries.size(); index++) {
            JSONObject analyticsData = new JSONObject();
            analyticsData.put("a", this.entries.get(index).getAdServerName());
            analyticsData.put("p", this.entries.get(index).getAdServerPriority());
            analyticsData.put("s",this.entries.get(index).getAdServerStatus());
            analyticsData.put("n", this.entries.get(index).getAdServerAdRequest());
            entries.put(analyticsData);
        }

        placementDataObj.put("e", entries);
        // Written for the server; the JSONObject constructor does not read it back.
        placementDataObj.put("n", totalRequests);
        placementDataObj.put("p", placement);
        return placementDataObj;
    }

    /**
     * Missing keys or wrong types make getString, getJSONArray or getInt throw JSONException.
     * Every entry takes the placement name from the top-level "p", not from the entry.
     */
    public PlacementData(JSONObject placementData) throws JSONException {
        this.placement = placementData.getString("p"); //Placement
        JSONArray entriesJson = placementData.getJSONArray("e"); //Entries
        for (int index = 0; index < entriesJson.length(); index++) {
            JSONObject entry = entriesJson.getJSONObject(index);
            String adServerName = entry.getString("a");
            int adServerPriority = entry.getInt("p");
            int adServerAdRequest = entry.getInt("n");
            int adServerStatus = entry.getInt("s");
            AnalyticsData analyticsData = new AnalyticsData(placement, adServerName, adServerPriority);
            analyticsData.setAdServerAdRequest(adServerAdRequest);
            analyticsData.setAdServerStatus(adServerStatus);
            totalRequests = totalRequests + adServerAdRequest;
            this.entries.add(analyticsData);
        }
    }
}
