/*
 * Receives the current audiotrack list, which may be null, each time the scheduler runs.
 */
package tv.sync.syncdisplay.audiodetection.acr.checkdetection

import tv.sync.syncdisplay.service.sync.audiotracks.Audiotrack

interface AudiotracksForDetectionListener {
    fun onAudiotracksForDetection(audiotracks: List<Audiotrack>?)
}
