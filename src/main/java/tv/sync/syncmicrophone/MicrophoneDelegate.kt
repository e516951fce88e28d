package tv.sync.syncmicrophone

/**
 * Receives the recorded PCM, the recording status and the answer to the permission request.
 */
interface MicrophoneDelegate {
    fun onMicrophoneChange(status: MicrophoneStatus)
    fun handleMicrophoneData(data: ByteArray)
    fun onMicrophonePermissionStatus(granted: Boolean)
}
