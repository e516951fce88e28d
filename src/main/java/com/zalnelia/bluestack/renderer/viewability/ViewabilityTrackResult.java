package com.zalnelia.bluestack.renderer.viewability;

/**
 * Represents the result of the viewability tracking in seconds
 * Visible period represents the total time visible during tracking
 * Total period represents the time elapsed since the first captured state
 */
public final class ViewabilityTrackResult {

    /**
     * Both periods are in seconds, as the tracker divides milliseconds by 1000.
     */
    private final float visiblePeriod;
    private final float totalPeriod;

    public ViewabilityTrackResult(float visible, float total) {
        this.visiblePeriod = visible;
        this.totalPeriod = total;
    }

    public final float getTotalPeriod() {
        return totalPeriod;
    }

    public final float getVisiblePeriod() {
        return visiblePeriod;
    }

    /**
     * Check if visiblePeriod and totalPeriod are equal to another ViewabilityTrackResult.
     *
     * @return {@code true} if the objects are equal, false
     *         otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ViewabilityTrackResult))
            return false;

        ViewabilityTrackResult that = (ViewabilityTrackResult) obj;

        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals consistent with Float.hashCode.
        return Float.compare(this.visiblePeriod, that.visiblePeriod) == 0 &&
                Float.compare(this.totalPeriod, that.totalPeriod) == 0;
    }

    /**
     * Return a hash code value for this object.
     * @return this hash code value for this object
     */
    @Override
    public int hashCode() {
        // Combines the fields in the same order equals compares them, so equal results hash
        // equally.
        int result = Float.hashCode(visiblePeriod);
        result = 31 * result + Float.hashCode(totalPeriod);
        return result;
    }

    @Override
    public String toString() {
        return "ViewabilityTrackResult(visiblePeriod=" + visiblePeriod + ", totalPeriod=" + totalPeriod + ")";
    }
}
