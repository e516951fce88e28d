/*
 * Recording control: start with a sample rate, a buffer size and a channel count; stop.
 */
package tv.sync.syncmicrophone

interface Microphone {
    fun startRecording(sampleRate: Int, bufferSize: Int, channelCount: Int)
    fun stopRecording()
}
