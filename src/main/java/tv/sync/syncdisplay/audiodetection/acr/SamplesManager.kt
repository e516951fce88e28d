package tv.sync.syncdisplay.audiodetection.acr

import tv.sync.syncdisplay.SyncCleanable
import tv.sync.syncdisplay.service.sync.audiotracks.Sample

/**
 * Keeps track of the samples in detection, grouped by audiotrack
 *
 */

internal interface SamplesManager : SyncCleanable {
    /**
     * Null when no samples are cached for the track.
     */
    fun getSamples(audiotrackId: Int): List<Sample>?
    fun resetAllSamples()
    fun addSample(sample: Sample)
    fun hasSamplesInDetection(): Boolean
    /**
     * Returns -1 for an unknown sample id.
     */
    fun getAudiotrackIdBySampleId(sampleId: Int): Int
}
