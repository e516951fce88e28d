package tv.sync.syncdisplay.audiodetection.acr

import tv.sync.syncdisplay.service.sync.audiotracks.Audiotrack

/**
 * Object that will receive events related to onfly detection
 *
 */

interface OnFlyAudioDetectionObserver {
    /**
     * Called for each match at or above the threshold. The audiotrack may be null.
     */
    fun onAudiotrackDetected(audiotrack: Audiotrack?)
}
