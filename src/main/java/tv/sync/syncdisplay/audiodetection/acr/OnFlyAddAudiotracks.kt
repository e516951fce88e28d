package tv.sync.syncdisplay.audiodetection.acr

import tv.sync.syncdisplay.SyncCleanable
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotrack

/**
 * Adds new audiotracks dynamically for audio detection
 *
 */

internal interface OnFlyAddAudiotracks : SyncCleanable {
    /**
     * An empty list, or one whose samples all fail to load, changes nothing.
     */
    fun addAudiotracks(audiotracks: List<Audiotrack>)
}
