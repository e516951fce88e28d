/*
 * Told when audio processing starts and stops, so recording can follow.
 */
package tv.sync.syncdisplay.audiodetection

interface AudioDetectionProcessorListener {
    fun onProcessStarted()
    fun onProcessStopped()
}
