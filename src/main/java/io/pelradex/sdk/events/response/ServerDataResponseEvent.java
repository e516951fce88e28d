/*
 * Sends the backend's time to the game as ServerTimeRequestSuccess when the action is "servertime"
 * and the data holds "serverTime". Every other answer reaches the game as ServerTimeRequestFailed
 * with an empty message.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Data of the backend itself: action "servertime" carries {"serverTime": seconds}, handed to the
 * game as ServerTimeRequestSuccess.
 */
public class ServerDataResponseEvent extends ResponseEvent {

    ServerDataResponseEvent(ResponseEvent responseEvent) {
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for ServerDataResponseEvent");
        if (getAction().toLowerCase().trim().equals("servertime") && responseData.has("serverTime")) {
            // optLong also accepts a numeric string, so {"serverTime":1234567} and
            // {"serverTime":"1234567"} both send "1234567".
            PelradexSDK.getInstance(context).sendDataToUnity("ServerTimeRequestSuccess", String.valueOf(responseData.optLong("serverTime")));
        } else {
            PelradexSDK.getInstance(context).sendDataToUnity("ServerTimeRequestFailed", "");
        }
    }
}
