package tv.sync.syncdisplay.audiodetection.acr

import android.util.SparseIntArray

import java.lang.ref.WeakReference
import java.util.ArrayList

import tv.sync.acr.AcrManager
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotrack
import tv.sync.syncdisplay.service.sync.audiotracks.AudiotrackHelper
import tv.sync.syncdisplay.service.sync.audiotracks.Sample

/**
 * Adds new audiotracks dynamically for audio detection
 *
 */

internal class OnFlyAddAudiotracksImpl(
    acrManager: AcrManager?,
    private var accessor: DataAccessor?,
    private var samplesManager: SamplesManager?
) : OnFlyAddAudiotracks {

    /**
     * Cache used to avoid overloading the thread that is in charge of generating samples. It
     * associates an id with a bin version.
     *
     * Id corresponds to an audiotrack id. Bin version corresponds to "version" of a sprite sheet,
     * which means that the bin version is updated each time there is a modification on the spritesheet.
     */
    private val binVersions: SparseIntArray = SparseIntArray()
    /**
     * Weak, so this helper does not keep the engine alive. Calls on a collected engine do nothing.
     */
    private val acrManager: WeakReference<AcrManager?> = WeakReference(acrManager)
    /**
     * Size of the set last pushed to the engine. Used to detect that the set changed.
     */
    private var nbAudiotracksInDetection: Int = 0

    override fun addAudiotracks(audiotracks: List<Audiotrack>) {
        val samples: MutableList<Sample> = ArrayList()
        var nbAudiotracksUpdated = 0

        for (entry in audiotracks) {
            var hasBeenUpdated = false
            // -1 means this audiotrack was never loaded here.
            val binVersion = binVersions.get(entry.audiotrackId, -1)

            if (binVersion == -1 || entry.ssbinVersion != binVersion) {
                hasBeenUpdated = true
            }

            var audiotrackSamples: List<Sample>? = null

            /**
             * Instead of loading sprite sheet every time, we cache it directly. If bin version
             * hasn't changed since the last access, it means that the cached data can be used.
             */

            if (!hasBeenUpdated) {
                audiotrackSamples = samplesManager?.getSamples(entry.audiotrackId)
            }

            // Reload from the sprite sheet when the version changed or nothing is cached, for
            // example after resetAllSamples(). Example: cached version 3 and entry version 4
            // triggers a reload.
            if (hasBeenUpdated || audiotrackSamples == null) {
                audiotrackSamples = AudiotrackHelper.getSamples(
                    entry.audiotrackId,
                    accessor?.getSpriteSheetData(entry.audiotrackId)
                )

                // Replaces any earlier version for this id. It is recorded even when loading
                // returned no samples.
                binVersions.append(
                    entry.audiotrackId,
                    entry.ssbinVersion
                )
                nbAudiotracksUpdated++
            }

            audiotrackSamples?.let {
                samples.addAll(it)
            }
        }

        // The engine is rebuilt only when the set size changed or a track was reloaded. Otherwise
        // the loaded samples are discarded.
        if (samples.isNotEmpty() &&
            (nbAudiotracksInDetection != audiotracks.size || nbAudiotracksUpdated > 0)
        ) {
            nbAudiotracksInDetection = audiotracks.size

            // The engine is cleared, then re-fed every sample, unchanged tracks included, so ids
            // stay consistent with samplesManager.
            if (samplesManager?.hasSamplesInDetection() == true) {
                acrManager.get()?.clearSample()
                samplesManager?.resetAllSamples()
            }

            for (sample in samples) {
                // -1 when the engine is gone or rejects the sample. Such samples are not
                // registered and can never be matched.
                sample.id = acrManager.get()?.addSample(sample.data) ?: -1

                if (sample.id != -1) {
                    samplesManager?.addSample(sample)
                }
            }
        }
    }

    override fun destroy() {
        accessor = null
        samplesManager = null
    }
}
