/*
 * Records one mission's id, status, last completion time and free-form JSON progress, with clone
 * giving an independent copy.
 */
package io.pelradex.sdk.models.userdata.mission;

import com.google.gson.JsonObject;

public class MissionProgress {
    private long lastCompleted;
    private String missionId;
    private JsonObject progress = new JsonObject();
    private String status;

    @Override
    public MissionProgress clone(){
        MissionProgress mission = new MissionProgress();
        mission.setMissionId(missionId);
        mission.setStatus(status);
        // deepCopy duplicates the whole Gson JsonObject tree, so nested progress values changed on
        // the copy stay apart from this one; a null progress stays null.
        mission.setProgress(progress == null ? null : progress.deepCopy());
        mission.setLastCompleted(lastCompleted);


        return mission;


    }


    public long getLastCompleted() {
        return this.lastCompleted;
    }

    public String getMissionId() {
        return this.missionId;
    }

    public JsonObject getProgress() {
        return this.progress;
    }

    public String getStatus() {
        return this.status;
    }

    public void setLastCompleted(long lastCompleted) {
        this.lastCompleted = lastCompleted;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public void setProgress(JsonObject progress) {
        this.progress = progress;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
