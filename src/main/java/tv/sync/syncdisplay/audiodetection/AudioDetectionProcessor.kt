/*
 * Takes one chunk of raw audio bytes for recognition.
 */
package tv.sync.syncdisplay.audiodetection

interface AudioDetectionProcessor {
    fun process(data: ByteArray)
}
