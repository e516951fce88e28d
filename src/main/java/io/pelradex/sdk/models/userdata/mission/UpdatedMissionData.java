/*
 * Collects the container and mission progress entries an operation changed; the game receives it
 * with MissionDataUpdated.
 */
package io.pelradex.sdk.models.userdata.mission;

import java.util.ArrayList;

public class UpdatedMissionData {
    /**
     * Both lists start empty rather than null, and the getters return these live lists, so adding
     * to a returned list changes this object.
     */
    private ArrayList<ContainerProgress> containerProgressList = new ArrayList<>();
    private ArrayList<MissionProgress> missionProgressList = new ArrayList<>();

    public ArrayList<ContainerProgress> getContainerProgressList() {
        return containerProgressList;
    }

    public void setContainerProgressList(ArrayList<ContainerProgress> containerProgressList) {
        this.containerProgressList = containerProgressList;
    }

    public ArrayList<MissionProgress> getMissionProgressList() {
        return missionProgressList;
    }

    public void setMissionProgressList(ArrayList<MissionProgress> missionProgressList) {
        this.missionProgressList = missionProgressList;
    }
}
