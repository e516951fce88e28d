/*
 * Holds container progress, mission progress and a last operation time, and produces an
 * independent copy of them with clone.
 */
package io.pelradex.sdk.models.userdata.mission;

import java.util.ArrayList;

public class MissionData {
    private ArrayList<ContainerProgress> containerProgress = new ArrayList();
    private long lastOperationTime;
    private ArrayList<MissionProgress> missionProgress = new ArrayList();

    /**
     * Each progress entry is copied through its own clone into the new instance's lists, so edits
     * to the copy leave this one untouched. Both lists must be non-null, which the field
     * initializers ensure unless a setter has passed null.
     */
    @Override
    public MissionData clone(){
        MissionData missionData = new MissionData();

        for (ContainerProgress progress: containerProgress
             ) {
            missionData.getContainerProgress().add(progress.clone());
        }
        for (MissionProgress progress: missionProgress
             ) {
            missionData.getMissionProgress().add(progress.clone());
        }
        missionData.setLastOperationTime(lastOperationTime);



        return missionData;
    }

    public ArrayList<ContainerProgress> getContainerProgress() {
        return this.containerProgress;
    }

    public long getLastOperationTime() {
        return this.lastOperationTime;
    }

    public ArrayList<MissionProgress> getMissionProgress() {
        return this.missionProgress;
    }

    public void setContainerProgress(ArrayList<ContainerProgress> containerProgress) {
        this.containerProgress = containerProgress;
    }

    public void setLastOperationTime(long lastOperationTime) {
        this.lastOperationTime = lastOperationTime;
    }

    public void setMissionProgress(ArrayList<MissionProgress> missionProgress) {
        this.missionProgress = missionProgress;
    }
}
