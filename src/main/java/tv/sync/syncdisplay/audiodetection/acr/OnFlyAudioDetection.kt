/*
 * Performs sample-based audio recognition against a changing set of audiotracks. A scheduler
 * reports which audiotracks apply, and their samples are registered with an AcrManager. Incoming
 * audio bytes are forwarded to that engine. Each match whose correlation reaches the threshold is
 * mapped back through the samples manager to an audiotrack and sent to every observer. Each
 * reported set is also relayed to an optional listener. Audio is fed to the engine only while
 * processing is active, no set update is running, and the current set is non-empty.
 */
package tv.sync.syncdisplay.audiodetection.acr

import android.content.Context

import java.util.ArrayList
import java.util.Collections

import tv.sync.acr.AcrManager
import tv.sync.acr.AcrManagerDelegate
import tv.sync.acr.DetectionResult
import tv.sync.syncdisplay.Options
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.audiodetection.AbstractAudioDetectionProcessor
import tv.sync.syncdisplay.audiodetection.acr.checkdetection.AudiotracksForDetection
import tv.sync.syncdisplay.audiodetection.acr.checkdetection.AudiotracksForDetectionListener
import tv.sync.syncdisplay.audiodetection.acr.checkdetection.AudiotracksForDetectionScheduler
import tv.sync.syncdisplay.audiodetection.acr.checkdetection.AudiotracksForDetectionSchedulerImpl
import tv.sync.syncdisplay.audiodetection.acr.checkdetection.BaseAudiotracksForDetection
import tv.sync.syncdisplay.audiodetection.acr.checkdetection.CampaignAudiotracksForDetection
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotrack
import tv.sync.syncdisplay.service.sync.audiotracks.AudiotrackHelper

class OnFlyAudioDetection(
    context: Context,
    private var accessor: DataAccessor?,
    withDisplay: Boolean,
    private var options: Options?
) : AbstractAudioDetectionProcessor(), AudiotracksForDetectionListener,
    AcrManagerDelegate,
    OnFlyAudioDetectionObservable {

    private var audiotracksForDetectionListener: AudiotracksForDetectionListener? = null
    /**
     * True while onAudiotracksForDetection runs; canProcess checks it so audio is not handed to
     * the engine while samples are being replaced.
     */
    private var busy: Boolean = false
    private var audiotrackForDetection: AudiotracksForDetection? = null
    private var acrManager: AcrManager? = null
    private var scheduler: AudiotracksForDetectionScheduler? = null
    private var samplesManager: SamplesManager? = null
    private var onFlyAddAudiotracks: OnFlyAddAudiotracks? = null
    /**
     * True when this class has left no samples in the engine, so a run of empty updates clears
     * state only on the first one.
     */
    private var samplesCleared: Boolean = false
    private var threshold: Float = 0f
    private var observers: MutableList<OnFlyAudioDetectionObserver>? = null

    init {
        // withDisplay picks the campaign-based source, which also receives the Context, instead of
        // the base source.
        audiotrackForDetection = if (withDisplay) {
            CampaignAudiotracksForDetection(context, accessor)
        } else {
            BaseAudiotracksForDetection(accessor)
        }

        acrManager = AcrManager(this)
        scheduler = AudiotracksForDetectionSchedulerImpl(audiotrackForDetection!!)
        samplesManager = SamplesManagerImpl()

        onFlyAddAudiotracks = OnFlyAddAudiotracksImpl(acrManager, accessor, samplesManager)

        samplesCleared = true
        // Correlation cut-off used by handleAcrData: a result with correlation 0.69 is ignored,
        // while 0.7 is reported.
        threshold = 0.7f // default value

        observers = Collections.synchronizedList(ArrayList())

        // Missing options fall back to 48000 Hz and one channel.
        acrManager?.initEngine(
            options?.sampleRate ?: 48000,
            options?.numChannel ?: 1
        )

        // Subscribing after every collaborator is built means callbacks find them already set.
        scheduler?.subscribe(this)
    }

    override fun onAudiotracksForDetection(audiotracks: List<Audiotrack>?) {
        busy = true

        // A non-empty list is handed to OnFlyAddAudiotracksImpl, which reloads samples only for
        // new or changed tracks.
        if (audiotracks?.isNotEmpty() == true) {
            samplesCleared = false
            onFlyAddAudiotracks?.addAudiotracks(audiotracks)
        } else {
            // On a null or empty list, the engine's samples are cleared and the samples manager
            // and the adder are replaced with fresh ones. This discards their caches, so the next
            // non-empty update reloads every track.
            if (!samplesCleared) {
                samplesCleared = true
                acrManager?.clearSample()
                onFlyAddAudiotracks?.destroy()
                samplesManager?.destroy()
                samplesManager = SamplesManagerImpl()
                onFlyAddAudiotracks = OnFlyAddAudiotracksImpl(acrManager, accessor, samplesManager)
            }
        }

        // The external listener receives the list exactly as it arrived, including null or empty.
        audiotracksForDetectionListener?.onAudiotracksForDetection(audiotracks)

        busy = false
    }

    override fun handleAcrData(data: DetectionResult) {
        if (data.correlation >= threshold) {
            // An unknown sample id yields -1, which is passed to AudiotrackHelper.getAudiotrack
            // unchanged.
            val audiotrackId: Int? = samplesManager?.getAudiotrackIdBySampleId(data.id)

            notifyAudiotrackDetected(
                AudiotrackHelper.getAudiotrack(
                    audiotrackId,
                    accessor?.audiotracks?.audiotracks
                )
            )
        }
    }

    override fun process(data: ByteArray) {
        if (canProcess()) {
            acrManager?.process(data)
        }
    }

    private fun canProcess(): Boolean {
        return !busy &&
                isProcessing() &&
                audiotrackForDetection?.audiotracks?.isNotEmpty() == true
    }

    override fun subscribe(observer: OnFlyAudioDetectionObserver) {
        if (observers != null && !observers!!.contains(observer)) {
            observers?.add(observer)
        }
    }

    override fun unsubscribe(observer: OnFlyAudioDetectionObserver) {
        if (observers != null &&
            observers!!.contains(observer)
        ) {
            observers?.remove(observer)
        }
    }

    override fun notifyAudiotrackDetected(data: Audiotrack?) {
        observers?.let {
            for (o in it) {
                o.onAudiotrackDetected(data)
            }
        }
    }

    /**
     * The scheduler is stopped first so no new set arrives while collaborators are released; the
     * engine's delegate is set to null before its reference is dropped.
     */
    override fun destroy() {
        stopScheduler()
        onFlyAddAudiotracks?.destroy()
        onFlyAddAudiotracks = null
        audiotrackForDetection?.destroy()
        audiotrackForDetection = null
        samplesManager?.destroy()
        samplesManager = null
        acrManager?.setDelegate(null)
        acrManager = null
        scheduler?.unsubscribe(this)
        scheduler?.destroy()
        scheduler = null
        observers?.clear()
        observers = null
        audiotracksForDetectionListener = null
    }

    fun setThreshold(threshold: Float?) {
        // A null argument keeps the current threshold.
        this.threshold = threshold ?: this.threshold
    }

    fun startScheduler() {
        scheduler?.start()
    }

    fun stopScheduler() {
        scheduler?.stop()
    }

    fun setAudiotracksForDetectionListener(listener: AudiotracksForDetectionListener) {
        audiotracksForDetectionListener = listener
    }
}
