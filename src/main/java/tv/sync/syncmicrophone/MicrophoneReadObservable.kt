/*
 * Subscription point for observers of recorded microphone buffers.
 */
package tv.sync.syncmicrophone

interface MicrophoneReadObservable {
    fun subscribe(observer: MicrophoneReadObserver)
    fun unsubscribe(observer: MicrophoneReadObserver)
    fun notifyMicrophoneRead(data: ByteArray)
}
