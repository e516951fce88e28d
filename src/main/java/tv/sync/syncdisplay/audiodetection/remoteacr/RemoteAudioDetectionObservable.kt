/*
 * Lets observers subscribe to remote recognition results and sends each result to them.
 */
package tv.sync.syncdisplay.audiodetection.remoteacr

import tv.sync.remoteacr.asign.AcrData

interface RemoteAudioDetectionObservable {
    fun subscribe(observer: RemoteAudioDetectionObserver)
    fun unsubscribe(observer: RemoteAudioDetectionObserver)
    fun notifyRemoteAcrDetected(data: AcrData)
}
