/*
 * Links audio-detection handlers into a chain where, by default, add/remove requests, audio data
 * and start/stop/destroy calls are passed to the handler given to setNextHandler, ending at a
 * handler with none.
 */
package tv.sync.syncdisplay.audiodetection

abstract class AbstractAudioDetectionProcessorHandler : AbstractAudioDetectionProcessor() {
    protected var next: AbstractAudioDetectionProcessorHandler? = null

    fun setNextHandler(next: AbstractAudioDetectionProcessorHandler) {
        this.next = next
    }

    open fun addAudioDetection(audioDetectionProcessor: AbstractAudioDetectionProcessor?) {
        next?.addAudioDetection(audioDetectionProcessor)
    }

    open fun removeAudioDetection(audioDetectionProcessor: AbstractAudioDetectionProcessor?) {
        next?.removeAudioDetection(audioDetectionProcessor)
    }

    /**
     * This handler starts before the next one, so start and stop follow chain order.
     */
    override fun startProcess() {
        super.startProcess()
        next?.startProcess()
    }

    override fun stopProcess() {
        super.stopProcess()
        next?.stopProcess()
    }

    override fun process(data: ByteArray) {
        next?.process(data)
    }

    override fun destroy() {
        // After forwarding, the link is cleared, so later calls stop at this handler.
        next?.destroy()
        next = null
    }
}
