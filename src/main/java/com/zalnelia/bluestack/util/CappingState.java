/*
 * Holds the counters of one capping rule. It is used both for the configured limits and for the
 * live state that CappingManager decrements. It serializes to a JSON string and can be rebuilt
 * from one. The history strings are left out of that JSON.
 */
package com.zalnelia.bluestack.util;

import org.json.JSONException;
import org.json.JSONObject;

public class CappingState {
    int capping;
    int cappingShift;
    int cappingPeriod;
    long cappingPeriodDelay;
    long cappingPeriodStartDate;
    /**
     * Stays 0 unless the five-argument constructor or a parsed record sets it, and CappingManager
     * treats 0 as belonging to an earlier day.
     */
    long lastDailyResetTimeStamp = 0;
    String shiftHistory = "";
    String periodHistory = "";
    String cappingHistory = "";

    /**
     * Zero or negative values clamp to 0, so a shift of -3 becomes 0. The period start date begins
     * at 0.
     */
    public CappingState(int capping, int cappingShift, int cappingPeriod, long cappingPeriodDelay) {
        cappingPeriodStartDate = 0;
        this.capping = capping <= 0 ? 0 : capping;
        this.cappingShift = cappingShift <= 0 ? 0 : cappingShift;
        this.cappingPeriod = cappingPeriod <= 0 ? 0 : cappingPeriod;
        this.cappingPeriodDelay = cappingPeriodDelay <= 0 ? 0 : cappingPeriodDelay;
    }

    public int getCapping() {
        return capping;
    }

    /**
     * Why a request was refused: the capping state of the placement.
     */
    public String getMessage() {
        return "Request capped: " + toJson();
    }

    void logHistory(String tag) {
        DebugLog.d("CappingTAG", tag + ": capping And Shift History: " + shiftHistory);
        DebugLog.d("CappingTAG", tag + ": capping And Period History: " + periodHistory);
        DebugLog.d("CappingTAG", tag + ": capping History: " + cappingHistory);
    }

    /**
     * Holds only numbers, so the output parses back with the String constructor. Its keys are also
     * the ones CappingManager reads from the "last" record.
     */
    public String toJson() {
        return "{" +
                "\"capping\":" + capping + ", " +
                "\"cappingShift\":" + cappingShift + ", " +
                "\"cappingPeriod\":" + cappingPeriod + ", " +
                "\"cappingPeriodDelay\":" + cappingPeriodDelay + ", " +
                "\"cappingPeriodStartDate\":" + cappingPeriodStartDate + ", " +
                "\"lastDailyResetTimeStamp\":" + lastDailyResetTimeStamp +
                "}";
    }

    /**
     * Same clamping, plus a non-negative daily reset timestamp. CappingManager passes the current
     * time when it resets a status.
     */
    public CappingState(int capping, int cappingShift, int cappingPeriod, long cappingPeriodDelay, long lastDailyResetTimeStamp) {
        this(capping, cappingShift, cappingPeriod, cappingPeriodDelay);
        this.lastDailyResetTimeStamp = lastDailyResetTimeStamp <= 0 ? 0 : lastDailyResetTimeStamp;
    }

    /**
     * Values are taken as stored, without clamping. A missing lastDailyResetTimeStamp defaults to
     * 0, while any other missing key throws JSONException. History strings start empty.
     */
    public CappingState(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        this.capping = jsonObject.getInt("capping");
        this.cappingShift = jsonObject.getInt("cappingShift");
        this.cappingPeriod = jsonObject.getInt("cappingPeriod");
        this.cappingPeriodDelay = jsonObject.getLong("cappingPeriodDelay");
        this.cappingPeriodStartDate = jsonObject.getLong("cappingPeriodStartDate");
        this.lastDailyResetTimeStamp = jsonObject.optLong("lastDailyResetTimeStamp", 0);

    }

}
