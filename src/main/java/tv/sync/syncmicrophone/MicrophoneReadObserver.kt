/*
 * Receives each recorded microphone buffer as raw bytes.
 */
package tv.sync.syncmicrophone

interface MicrophoneReadObserver {
    fun onMicrophoneRead(data: ByteArray)
}
