/*
 * Indexes registered samples in two ways: by audiotrack id, as one list per track, and by sample
 * id, mapping back to the sample's audiotrack id. addSample updates both indexes, and
 * resetAllSamples and destroy clear both, so lookups in either direction stay consistent.
 */
package tv.sync.syncdisplay.audiodetection.acr

import android.util.SparseIntArray

import java.util.ArrayList
import java.util.HashMap

import tv.sync.syncdisplay.service.sync.audiotracks.Sample

/**
 * Keeps track of the samples in detection, grouped by audiotrack
 *
 */

internal class SamplesManagerImpl : SamplesManager {

    private val samples: MutableMap<Int, MutableList<Sample>?> = HashMap()
    private val samplesAssociatedToAudiotrack: SparseIntArray = SparseIntArray()

    override fun getAudiotrackIdBySampleId(sampleId: Int): Int {
        return samplesAssociatedToAudiotrack.get(sampleId, -1)
    }

    override fun getSamples(audiotrackId: Int): List<Sample>? {
        return samples[audiotrackId]
    }

    override fun resetAllSamples() {
        samples.clear()
        samplesAssociatedToAudiotrack.clear()
    }

    override fun addSample(sample: Sample) {
        // The first sample of a track creates its list; later samples extend it in insertion
        // order.
        val currentSamples = samples[sample.audiotrackId] ?: ArrayList()
        currentSamples.add(sample)

        samples[sample.audiotrackId] = currentSamples
        // SparseIntArray.append stores any key, even out of order; a repeated sample id overwrites
        // the earlier audiotrack id.
        samplesAssociatedToAudiotrack.append(sample.id, sample.audiotrackId)
    }

    override fun hasSamplesInDetection(): Boolean {
        return samples.isNotEmpty()
    }

    override fun destroy() {
        samples.clear()
        samplesAssociatedToAudiotrack.clear()
    }
}
