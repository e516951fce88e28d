/*
 * A mission event for the backend. One setter names it as an upload of the player's mission data,
 * the other as a request for the mission configuration.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

public class MissionEvent extends Event {
    public MissionEvent(Context context) {
        super(context);
    }

    public void setUpdateUserMissionData() {
        setName("updateUserMissionData");
    }

    public void setRequestMissionConfig() {
        setName("requestMissionConfig");
    }
}
