package tv.sync.syncdisplay.audiodetection

import tv.sync.syncdisplay.SyncCleanable

/**
 * A processor only works on the audio it is given between startProcess and stopProcess.
 */
abstract class AbstractAudioDetectionProcessor : AudioDetectionProcessor, SyncCleanable {
    @Volatile
    private var processing = false

    open fun startProcess() {
        processing = true
    }

    open fun stopProcess() {
        processing = false
    }

    fun isProcessing(): Boolean = processing
}
