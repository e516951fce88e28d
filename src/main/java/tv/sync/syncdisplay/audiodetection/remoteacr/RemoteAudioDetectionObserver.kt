/*
 * Receives each result found by the remote audio recognition.
 */
package tv.sync.syncdisplay.audiodetection.remoteacr

import tv.sync.remoteacr.asign.AcrData

interface RemoteAudioDetectionObserver {
    fun onRemoteAcrDetected(data: AcrData)
}
