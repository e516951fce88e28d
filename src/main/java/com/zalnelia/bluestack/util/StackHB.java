package com.zalnelia.bluestack.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The debug record of one header bidder's answer: its timeout, start, end, duration and status
 * ("1" a bid, "2" a failure, "3" a timeout, "7" its SDK absent), read as JSON like
 * {@link AdStackRecord}.
 */
public class StackHB {
    private static final String TAG = "StackHB";
    private final String adserver;
    private String timeout;
    private String duration = "0";
    private String status = "9";
    private Date startDate = new Date();
    private Date endDate = new Date();

    public StackHB(String adserver) {
        this.adserver = adserver;
    }

    public void onStart(String timeout) {
        this.timeout = timeout;
        this.startDate = new Date();
        this.endDate = this.startDate;
    }

    public void onEnd(String status) {
        this.status = status;
        this.endDate = new Date();
        duration = "" + SDKUtils.getDateDifferance(startDate, endDate, TimeUnit.MILLISECONDS);
    }

    public JSONObject getJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("adserver", adserver);
            data.put("timeout", timeout);
            data.put("start", SDKUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", startDate));
            data.put("end", SDKUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", endDate));
            data.put("duration", duration);
            data.put("status", status);
        } catch (JSONException je) {
            DebugLog.e(TAG, je.toString());
        }
        return data;
    }
}
