/*
 * Records one ad server attempt: server name, priority, timeout, start and end times, elapsed
 * milliseconds and a status string, and turns them into JSON. A record starts with status "9" and
 * both dates set to the moment of creation. setTimeout restarts both dates, and finish stamps the
 * end time, status and duration. toJson serializes whatever state those calls have left, so
 * calling it before finish reports duration "0" and the initial status.
 */
package com.zalnelia.bluestack.util;


import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdStackRecord {
    private static final String TAG = "p";
    private String adserver;
    private String priority;
    private String timeout;
    private String duration = "0";
    private String status;
    private Date startDate;
    private Date endDate;

    public AdStackRecord(String adserver, String priority) {
        this.adserver = adserver;
        this.priority = priority;
        this.status = "9";
        this.startDate = new Date();
        this.endDate = new Date();
    }

    public static AdStackRecord create(String adserver, String priority) {
        return new AdStackRecord(adserver, priority);
    }

    /**
     * Reads the public static field mJsonStackHB of BiddingAdapter by reflection, and only when
     * SDKUtils.isClass reports that class as present. Any reflection failure is logged and gives
     * null, which makes toJson leave out "hb".
     */
    private JSONArray getHbStack() {
        if(SDKUtils.isClass("com.zalnelia.bluestack.mediation.BiddingAdapter")) {
            try {
                return (JSONArray) Class.forName("com.zalnelia.bluestack.mediation.BiddingAdapter").getField("mJsonStackHB").get(null);
            } catch (Exception e) {
                DebugLog.e("Stack", e.getMessage());
            }
        }
        return null;
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("adserver", adserver);
            data.put("priority", priority);
            data.put("timeout", timeout);
            data.put("start", SDKUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", startDate));
            data.put("end", SDKUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", endDate));
            data.put("duration", duration);
            data.put("status", status);

            JSONArray hb = getHbStack();
            // The bidding array is attached only for the "madvertise-ssp" server and only when it
            // holds at least one entry.
            if (null != hb && hb.length() > 0 && adserver.equals("madvertise-ssp")) {
                data.put("hb", hb);
            }
        }catch(JSONException je){
          DebugLog.e(TAG, je.toString());
        }
        return data;
    }

    public void finish(String status) {
        this.status = status;
        this.endDate = new Date();
        // Stores as a string the difference that getDateDifferance returns for the two dates in
        // milliseconds, so it measures from the last setTimeout, or from construction if
        // setTimeout was never called.
        duration = ""+ SDKUtils.getDateDifferance(this.startDate, this.endDate, TimeUnit.MILLISECONDS);
    }

    /**
     * Both dates are reset here, so the timing window starts when the timeout is set, not when the
     * record was created.
     */
    public void setTimeout(String timeout) {
        this.timeout = timeout;
        this.startDate = new Date();
        this.endDate = new Date();
    }
}
