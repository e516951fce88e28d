package tv.sync.syncdisplay.audiodetection.acr.checkdetection

import tv.sync.syncdisplay.SyncCleanable
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotrack

/**
 * The audiotracks that the local detection listens for now.
 */
interface AudiotracksForDetection : SyncCleanable {
    val audiotracks: List<Audiotrack>?
}
