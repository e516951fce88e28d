package com.zalnelia.bluestack.renderer.viewability;

/**
 * A listener to listen for viewability result on tracking of view
 */
public interface ViewabilityListener {
    /**
     * On getting result with visible time and total tracked time
     * @param result result of tracked visibility
     */
    void onResult(ViewabilityTrackResult result);
}
