/*
 * Records one container's id, its status text and its last completion time as a long. clone copies
 * the three fields onto a new object; they are strings and a primitive, so later setter calls on
 * either object leave the other unchanged.
 */
package io.pelradex.sdk.models.userdata.mission;

public class ContainerProgress {
    private String containerId;
    private String status;
    /**
     * 0 until set.
     */
    private long lastCompleted;

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getLastCompleted() {
        return lastCompleted;
    }

    public void setLastCompleted(long lastCompleted) {
        this.lastCompleted = lastCompleted;
    }

    public ContainerProgress clone() {
        ContainerProgress copy = new ContainerProgress();
        copy.containerId = containerId;
        copy.status = status;
        copy.lastCompleted = lastCompleted;
        return copy;
    }
}
