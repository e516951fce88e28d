/*
 * Holds one ad-server outcome for a placement: placement name, server name, priority, status and a
 * request count. matchesFully compares all five; matchesIgnoringRequest leaves out the count, so
 * PlacementData.recordEntry can find an entry to increment.
 */
package com.zalnelia.bluestack.util.analytics;

public class AnalyticsData {
    /**
     * Defaults to 0 until setAdServerStatus is called; it takes part in both match methods.
     */
    private int adServerStatus;
    /**
     * Starts at 0 and is raised by one per recordEntry call, or loaded from JSON.
     */
    private int adServerAdRequest;
    private String placement;
    private String adServerName;
    private int adServerPriority;

    public AnalyticsData(String placement, String adServerName, int adServerPriority) {
        this.placement = placement;
        this.adServerName = adServerName;
        this.adServerPriority = adServerPriority;
    }

    public int getAdServerAdRequest() {
        return adServerAdRequest;
    }

    public void setAdServerAdRequest(int adServerAdRequest) {
        this.adServerAdRequest = adServerAdRequest;
    }

    /**
     * A null argument gives false; every field, including the request count, must be equal.
     */
    public boolean matchesFully(AnalyticsData otherPlacement) {
        if (otherPlacement != null
                && placement.equals(otherPlacement.getPlacement())
                && adServerName.equals(otherPlacement.getAdServerName())
                && adServerStatus == otherPlacement.getAdServerStatus()
                && adServerPriority == otherPlacement.getAdServerPriority()
                && adServerAdRequest == otherPlacement.getAdServerAdRequest()) {
            return true;
        }
        return false;
    }

    public String getAdServerName() {
        return adServerName;
    }

    public void setAdServerStatus(int adServerStatus) {
        this.adServerStatus = adServerStatus;
    }

    /**
     * Used to merge records that differ only in how many requests they count.
     */
    public boolean matchesIgnoringRequest(AnalyticsData otherPlacement) {
        if (otherPlacement != null
                && placement.equals(otherPlacement.getPlacement())
                && adServerName.equals(otherPlacement.getAdServerName())
                && adServerStatus == otherPlacement.getAdServerStatus()
                && adServerPriority == otherPlacement.getAdServerPriority()) {
            return true;
        }
        return false;
    }

    public int getAdServerPriority() {
        return adServerPriority;
    }

    public int getAdServerStatus() {
        return adServerStatus;
    }

    public String getPlacement() {
        return placement;
    }

    @Override
    public String toString() {
        return "AnalyticsData{" +
                "placement='" + placement + '\'' +
                ", adServerPriority=" + adServerPriority +
                ", adServerStatus=" + adServerStatus +
                ", adServerName='" + adServerName + '\'' +
                ", adServerAdRequest=" + adServerAdRequest +
                '}';
    }
}
