/*
 * Fans one stream of audio bytes out to several detection processors. Processors are registered
 * without duplicates. Start and stop are forwarded to each of them, together with the listener
 * callbacks. Every process call hands the same byte array to all registered processors in the
 * list's order. All public methods are synchronized on the manager, and destroy leaves the list
 * null, so every later call does nothing.
 */
package tv.sync.syncdisplay.audiodetection

import java.util.ArrayList
import java.util.Collections

/**
 * Container of @see AbstractAudioDetectionProcessor. A manager is used when there are multiple audio
 * detection algorithms running at the same time for the same data.
 */
class AudioDetectionProcessorManager(
    private var listener: AudioDetectionProcessorListener?
) : AbstractAudioDetectionProcessorHandler() {
    /**
     * Set to null by destroy. Each method checks for null first, which makes the manager inert
     * afterwards.
     */
    private var audiodetections: MutableList<AbstractAudioDetectionProcessor>? =
        Collections.synchronizedList(ArrayList())

    @Synchronized
    override fun addAudioDetection(audioDetectionProcessor: AbstractAudioDetectionProcessor?) {
        // Null and already registered processors are ignored, so one process call reaches each
        // processor at most once.
        if (audioDetectionProcessor != null &&
            audiodetections != null &&
            !audiodetections!!.contains(audioDetectionProcessor)
        ) {
            audiodetections?.add(audioDetectionProcessor)
        }
    }

    @Synchronized
    override fun removeAudioDetection(audioDetectionProcessor: AbstractAudioDetectionProcessor?) {
        if (audioDetectionProcessor != null &&
            audiodetections != null &&
            audiodetections!!.contains(audioDetectionProcessor)
        ) {
            audiodetections?.remove(audioDetectionProcessor)
        }
    }

    /**
     * Children are started and the listener notified only when isProcessing() reports false.
     */
    @Synchronized
    override fun startProcess() {
        if (audiodetections != null &&
            !isProcessing()
        ) {
            // super.startProcess() runs before any child is started, and onProcessStarted fires
            // only after all children have started.
            super.startProcess()
            for (audiodetection in audiodetections!!) {
                audiodetection.startProcess()
            }
            listener?.onProcessStarted()
        }
    }

    @Synchronized
    override fun stopProcess() {
        // Mirrors startProcess: stopping happens only when isProcessing() reports true.
        if (audiodetections != null &&
            isProcessing()
        ) {
            super.stopProcess()
            for (audiodetection in audiodetections!!) {
                audiodetection.stopProcess()
            }
            listener?.onProcessStopped()
        }
    }

    @Synchronized
    override fun process(data: ByteArray) {
        if (audiodetections != null) {
            for (audiodetection in audiodetections!!) {
                audiodetection.process(data)
            }
        }
    }

    /**
     * Registered processors are only removed from the list here; this call neither stops nor
     * destroys them.
     */
    @Synchronized
    override fun destroy() {
        listener = null
        audiodetections?.clear()
        audiodetections = null
        super.destroy()
    }
}
