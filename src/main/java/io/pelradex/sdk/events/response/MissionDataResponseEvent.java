/*
 * Turns the "missionData" object of the answer into a MissionData with Gson and passes it to the
 * mission data manager; an answer without that object changes nothing.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * The player's mission progress as the backend holds it, under "missionData".
 */
public class MissionDataResponseEvent extends ResponseEvent {

    MissionDataResponseEvent(ResponseEvent responseEvent) {
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for MissionDataResponseEvent");
        if (responseData.optJSONObject("missionData") != null) {
            // The object is turned back into text because Gson parses from the string here; Gson
            // ignores JSON fields that MissionData lacks.
            MissionData missionData = PelradexSDK.getInstance(context).getGson().fromJson(responseData.optJSONObject("missionData").toString(), MissionData.class);
            UserDataManager.getInstance(context).getMissionDataManager().processMissionData(missionData);
        }
    }
}
