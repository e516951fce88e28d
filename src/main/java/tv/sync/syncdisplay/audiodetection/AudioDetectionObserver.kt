package tv.sync.syncdisplay.audiodetection

import tv.sync.remoteacr.asign.AcrData
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotrack

/**
 * Told what the local and the remote audio detections recognised.
 */
interface AudioDetectionObserver {
    fun onAcrDetected(audiotrack: Audiotrack)
    fun onRemoteAcrDetected(data: AcrData)
}
