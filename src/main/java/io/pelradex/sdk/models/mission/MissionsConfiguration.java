/*
 * Holds the lists of containers and missions. Both start empty rather than null, and the setters
 * store the given list itself.
 */
package io.pelradex.sdk.models.mission;

import java.util.ArrayList;

public class MissionsConfiguration {
    private ArrayList<Container> containers = new ArrayList<>();
    private ArrayList<Mission> missions = new ArrayList<>();

    public ArrayList<Container> getContainers() {
        return containers;
    }

    public void setContainers(ArrayList<Container> containers) {
        this.containers = containers;
    }

    public ArrayList<Mission> getMissions() {
        return missions;
    }

    public void setMissions(ArrayList<Mission> missions) {
        this.missions = missions;
    }
}
