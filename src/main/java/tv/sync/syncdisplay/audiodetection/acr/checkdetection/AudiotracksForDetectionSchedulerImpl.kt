/*
 * One background thread at minimum priority reads the audiotrack source and pushes the result to
 * every listener, once at start and then PERIOD_S seconds after each run ends. The listener list
 * is synchronized and copied before each delivery, so listeners may subscribe or unsubscribe from
 * other threads meanwhile.
 */
package tv.sync.syncdisplay.audiodetection.acr.checkdetection

import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import tv.sync.syncdisplay.BaseThreadFactory

/**
 * From start to stop, hands the current audiotracks to the listeners at once and then every
 * PERIOD_S seconds, as the content changes.
 */
class AudiotracksForDetectionSchedulerImpl(private var audiotracksForDetection: AudiotracksForDetection?) :
    AudiotracksForDetectionScheduler {
    private val listeners: MutableList<AudiotracksForDetectionListener> = Collections.synchronizedList(mutableListOf())
    private var executor: ScheduledExecutorService? = null

    override fun subscribe(listener: AudiotracksForDetectionListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun unsubscribe(listener: AudiotracksForDetectionListener) {
        listeners.remove(listener)
    }

    @Synchronized
    override fun start() {
        // A second start while running is ignored, so only one executor exists at a time.
        if (executor != null) return
        executor = Executors.newSingleThreadScheduledExecutor(BaseThreadFactory("sync-thread-detection", Thread.MIN_PRIORITY)).apply {
            scheduleWithFixedDelay({
                val audiotracks = audiotracksForDetection?.audiotracks
                listeners.toList().forEach { it.onAudiotracksForDetection(audiotracks) }
            }, 0, PERIOD_S, TimeUnit.SECONDS)
        }
    }

    @Synchronized
    override fun stop() {
        // shutdownNow interrupts a run in progress; a later start creates a new executor.
        executor?.shutdownNow()
        executor = null
    }

    override fun destroy() {
        stop()
        listeners.clear()
        audiotracksForDetection = null
    }

    companion object {
        const val PERIOD_S = 60L
    }
}
