/*
 * Every SDK component reports back to this client, which implements each observer interface, so
 * updates, consent, tracking and microphone events all end up here. Audio flows from the
 * microphone through handleMicrophoneData to the handler on audioThread, then into the processor
 * manager and its local and optional remote detections, and matches come back through
 * onAudiotrackDetected to the display. The started flag is the shared gate: onUpdate and
 * onGdprResult only start detection or schedule updates while it is set. Components built in init
 * live until destroy nulls them, after which most calls reach only null fields and do nothing.
 */
package tv.sync.syncdisplay

import android.content.Context
import android.content.res.Configuration
import android.os.HandlerThread
import android.util.Log
import android.view.ViewGroup
import io.reactivex.disposables.Disposable
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.accessor.DataAccessorFactory
import tv.sync.syncdisplay.audiodetection.AudioDetectionProcessorListener
import tv.sync.syncdisplay.audiodetection.AudioDetectionProcessorManager
import tv.sync.syncdisplay.audiodetection.AudioDetectionThreadHandler
import tv.sync.syncdisplay.audiodetection.acr.OnFlyAudioDetection
import tv.sync.syncdisplay.audiodetection.acr.OnFlyAudioDetectionObserver
import tv.sync.syncdisplay.audiodetection.remoteacr.RemoteAudioDetection
import tv.sync.syncdisplay.display.Display
import tv.sync.syncdisplay.display.DisplayPermissionDelegate
import tv.sync.syncdisplay.gdpr.Gdpr
import tv.sync.syncdisplay.gdpr.GdprImpl
import tv.sync.syncdisplay.gdpr.GdprListener
import tv.sync.syncdisplay.iab.IABConsentImpl
import tv.sync.syncdisplay.iab.IABConsentObserver
import tv.sync.syncdisplay.idfa.IdfaManager
import tv.sync.syncdisplay.idfa.IdfaObserver
import tv.sync.syncdisplay.informations.SyncInformations
import tv.sync.syncdisplay.logs.LogsType
import tv.sync.syncdisplay.logs.SyncLog
import tv.sync.syncdisplay.network.NetworkManager
import tv.sync.syncdisplay.network.NetworkManagerImpl
import tv.sync.syncdisplay.network.NetworkState
import tv.sync.syncdisplay.service.ServiceCommand
import tv.sync.syncdisplay.service.ServiceCommandFactory
import tv.sync.syncdisplay.service.ServiceCommandObserver
import tv.sync.syncdisplay.service.ServiceCommandsInvoker
import tv.sync.syncdisplay.service.sync.SyncServiceCommandFactory
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotrack
import tv.sync.syncdisplay.service.targeting.command.TargetingServiceCommandFactory
import tv.sync.syncdisplay.service.tracking.TrackEvent
import tv.sync.syncdisplay.service.tracking.TrackingData
import tv.sync.syncdisplay.service.tracking.TrackingObserver
import tv.sync.syncdisplay.service.tracking.command.TrackingFirstTryServiceCommand
import tv.sync.syncdisplay.service.tracking.command.TrackingLastTryServiceCommand
import tv.sync.syncdisplay.service.tracking.command.TrackingServiceCommandFactory
import tv.sync.syncdisplay.update.UpdateManager
import tv.sync.syncdisplay.update.UpdateObserver
import tv.sync.syncdisplay.update.UpdateStatus
import tv.sync.syncdisplay.update.updater.UpdaterFactory
import tv.sync.syncmicrophone.AbstractMicrophoneHandler
import tv.sync.syncmicrophone.BaseMicrophone
import tv.sync.syncmicrophone.MicrophoneDelegate
import tv.sync.syncmicrophone.MicrophoneStatus
import tv.sync.syncmicrophone.MicrophoneWithRecordPermission

/**
 * The SDK's front door. Creating it readies the SDK for the app id and the content server at
 * apiUrl: first-install reset, session information, stored content, consent and advertising id,
 * network state, the display hub. start schedules the content updates (each one schedules the
 * next after the settings' interval) and asks for the microphone consent when the settings want
 * it; stop ends the updates and the audio detection. The host view, pause, resume and
 * configuration changes go to the display. Once the settings are on the device and need no
 * consent (or it is given), start also starts the audio detection: the microphone (asking for its
 * permission when needed) feeds the local recognition and, when the settings enable it, the remote
 * one; what they recognise goes to the display. Call it from the main thread; destroy releases
 * everything.
 */
class SyncClient @JvmOverloads constructor(
    context: Context,
    private val appId: String,
    private val apiUrl: String,
    private val options: Options? = null,
    permissionDelegate: DisplayPermissionDelegate? = null
) : UpdateObserver, IdfaObserver, IABConsentObserver, TrackingObserver, ServiceCommandObserver, GdprListener,
    MicrophoneDelegate, AudioDetectionProcessorListener, OnFlyAudioDetectionObserver, SyncCleanable {

    /**
     * Long-lived components get the application context, so they do not keep an Activity alive;
     * the given context is used only if applicationContext is null.
     */
    private val context: Context = context.applicationContext ?: context
    /**
     * Holds the stored settings, content and campaigns; every reader goes through ?. so a missing
     * accessor or missing settings falls back to defaults.
     */
    private var accessor: DataAccessor?
    private val serviceCommandFactory = ServiceCommandFactory()
    /**
     * Runs the service commands coming from the display and the tracking chain; once destroy nulls
     * it, onTrack and onReceiveServiceCommand do nothing.
     */
    private var invoker: ServiceCommandsInvoker? = ServiceCommandsInvoker()
    /**
     * Head of the two-link tracking chain built in init; onTrack always executes this head.
     */
    private var tracking: TrackingFirstTryServiceCommand? = null
    private var display: Display? = null
    private var iabConsent: IABConsentImpl? = null
    private var idfaManager: IdfaManager? = null
    private var networkManager: NetworkManager? = null
    /**
     * Kept so destroy can dispose the network subscription before it destroys the manager.
     */
    private var networkDisposable: Disposable? = null
    private var updateManager: UpdateManager? = null
    private var gdpr: Gdpr? = null
    /**
     * Set between start and stop; late update or consent callbacks check it so they do not restart
     * detection or updates after stop.
     */
    private var started = false
    /**
     * Defaults are 48000 Hz and one channel unless Options sets them; the microphone and the
     * remote detection get the same values.
     */
    private val sampleRate = options?.sampleRate ?: 48000
    private val numChannel = options?.numChannel ?: 1
    private var audioDetection: AudioDetectionProcessorManager? = null
    private var onFlyAudioDetection: OnFlyAudioDetection? = null
    private var remoteAudioDetection: RemoteAudioDetection? = null
    /**
     * Its looper runs audioHandler, so audio processing stays off the main thread; it is started
     * in init and quit in destroy.
     */
    private val audioThread = HandlerThread("sync-thread-audio")
    private var audioHandler: AudioDetectionThreadHandler? = null
    /**
     * Chain whose first link is the permission-checking handler, with the base microphone behind
     * it.
     */
    private var microphone: AbstractMicrophoneHandler? = null

    /**
     * Order matters: the start count is incremented here, once per client, before start compares
     * it with micNbLaunchesBeforeStart, and the accessor must exist before logging and every
     * component that takes it.
     */
    init {
        FirstInstall(this.context)
        Utils.incrementStartCount(this.context)
        // Session information must be initialized before the network, idfa and consent callbacks
        // below write into it.
        SyncInformations.initialize(this.context, appId, Utils.getSyncId(this.context, appId))
        accessor = DataAccessorFactory.getDataAccessor(appId, DataAccessorFactory.LOCAL_DATA_ACCESSOR, this.context)
        // Logs stay off until stored settings enable them, so on a first run with no settings they
        // are off.
        SyncLog.enableLog(accessor?.settings?.sdkLogsEnabled() ?: false)

        // The sync and targeting services depend only on appId and apiUrl, so they are set once;
        // tracking depends on the settings and is refreshed after each successful update.
        serviceCommandFactory.syncServiceCommandFactory =
            SyncServiceCommandFactory(ServiceFactory.getOrCreateSyncService(appId, apiUrl))
        serviceCommandFactory.targetingServiceCommandFactory =
            TargetingServiceCommandFactory(ServiceFactory.getOrCreateTargetingService(appId, apiUrl))
        updateTracking()
        tracking = TrackingFirstTryServiceCommand(serviceCommandFactory).apply {
            // Events the first try cannot send go on to the last-try command.
            setNextHandler(TrackingLastTryServiceCommand(serviceCommandFactory))
        }

        // The display sends its service commands and tracking events back here, where the invoker
        // runs them.
        display = Display(this.context, accessor, permissionDelegate, serviceCommandFactory).apply {
            addServiceCommandObserver(this@SyncClient)
            subscribeTracking(this@SyncClient)
        }

        idfaManager = IdfaManager(this.context, accessor, options).apply { subscribe(this@SyncClient) }
        iabConsent = IABConsentImpl(this.context, accessor).apply {
            subscribe(this@SyncClient)
            // idfaManager must already exist here, because the consent object notifies it as well
            // as this client.
            subscribe(idfaManager)
        }

        networkManager = NetworkManagerImpl(this.context)
        // Session information records online only for CONNECTED; stream errors are logged through
        // the error consumer rather than left unhandled.
        networkDisposable = networkManager?.networkSate?.subscribe({ state ->
            SyncInformations.updateInformation(SyncInformations.ONLINE, state == NetworkState.CONNECTED)
        }, { error -> SyncLog.log(LogsType.GENERAL, Log.ERROR, error.message.orEmpty()) })

        // This client must be among the subscribers, since its onUpdate is what schedules each
        // next update.
        updateManager = UpdateManager(this.context, appId, apiUrl, true, accessor).apply {
            subscribe(display)
            subscribe(idfaManager)
            subscribe(this@SyncClient)
        }
        gdpr = GdprImpl(this.context)

        // Only the local detection is added here; configureAudioDetection adds the remote one when
        // the settings enable it.
        onFlyAudioDetection = OnFlyAudioDetection(this.context, accessor, true, options).apply { subscribe(this@SyncClient) }
        audioDetection = AudioDetectionProcessorManager(this).apply { addAudioDetection(onFlyAudioDetection) }
        // The thread must be started before its looper is read, otherwise looper returns null.
        audioThread.start()
        audioHandler = AudioDetectionThreadHandler(audioDetection, audioThread.looper)
        // Status, permission results and audio data come back to this client through the delegate.
        microphone = MicrophoneWithRecordPermission(this.context).apply {
            setNextHandler(BaseMicrophone(this@SyncClient.context))
            setDelegate(this@SyncClient)
        }
        // Applies any stored settings now, so thresholds and remote recognition are set before the
        // first update.
        configureAudioDetection()
    }

    /**
     * The first update runs at once when no settings are stored yet, else after their interval.
     */
    fun start() {
        // A second start without stop is ignored, so updates are not scheduled twice.
        if (started) return
        started = true
        onTrack(TrackingData(TrackEvent.SDK_STARTED))
        val settings = accessor?.settings
        updateManager?.update(settings?.sdkUpdateInterval() ?: 0L)
        // Example: with gdprEnabled and micNbLaunchesBeforeStart 3, the consent page opens once
        // the stored start count reaches 3; before that, start begins neither consent nor
        // detection.
        if (settings != null && settings.gdprEnabled() &&
            Utils.getStartCount(context) >= settings.micNbLaunchesBeforeStart()
        ) {
            gdpr?.open(settings.micConsentUrl(), this)
        } else if (settings?.gdprEnabled() == false) {
            // With no settings at all, neither branch runs; onUpdate starts detection once
            // settings arrive and need no consent.
            startAudioDetection()
        }
    }

    /**
     * Releases nothing, so start can run again later.
     */
    fun stop() {
        started = false
        updateManager?.stopUpdate()
        audioDetection?.stopProcess()
        onFlyAudioDetection?.stopScheduler()
    }

    /**
     * Runs again on every successful update while the client is started and no consent is needed.
     */
    private fun startAudioDetection() {
        onFlyAudioDetection?.startScheduler()
        audioDetection?.startProcess()
    }

    /**
     * The thresholds follow the settings; the remote recognition runs while they enable it.
     */
    private fun configureAudioDetection() {
        // Without stored settings nothing is configured yet.
        val settings = accessor?.settings ?: return
        onFlyAudioDetection?.setThreshold(settings.acrLocalThreshold())
        // Remote recognition needs both the flag and a non-empty URL.
        if (settings.acrRemoteEnabled() && settings.acrRemoteUrl().isNotEmpty()) {
            // The instance is created once and reused, so its URL is read only at creation; later
            // updates change only its threshold and timing.
            val remote = remoteAudioDetection ?: RemoteAudioDetection(sampleRate, numChannel, settings.acrRemoteUrl()).also {
                display?.let { display -> it.subscribe(display) }
                remoteAudioDetection = it
                audioDetection?.addAudioDetection(it)
                // If audio is already being processed, the new detection starts at once instead of
                // waiting for the next startProcess.
                if (audioDetection?.isProcessing() == true) it.startProcess()
            }
            remote.setThreshold(settings.acrRemoteThreshold())
            remote.setRemoteAcrConfiguration(settings.acrRemoteBufferSize(), settings.acrRemoteInterval(), settings.acrRemoteDuration())
        } else {
            // This also runs when no remote detection exists, with remoteAudioDetection null.
            audioDetection?.removeAudioDetection(remoteAudioDetection)
            remoteAudioDetection?.destroy()
            remoteAudioDetection = null
        }
    }

    /**
     * Recording starts with the same rate and channel count that the remote detection was given.
     */
    override fun onProcessStarted() {
        microphone?.startRecording(sampleRate, 0, numChannel)
    }

    override fun onProcessStopped() {
        microphone?.stopRecording()
    }

    /**
     * Each chunk is posted to the audio thread, so this callback returns without processing it.
     */
    override fun handleMicrophoneData(data: ByteArray) {
        // The microphone reads into the same buffer again.
        audioHandler?.obtainMessage(AudioDetectionThreadHandler.AUDIO_DATA, data.copyOf())?.sendToTarget()
    }

    override fun onMicrophoneChange(status: MicrophoneStatus) {
        SyncLog.log(LogsType.GENERAL, Log.INFO, "Microphone $status")
    }

    /**
     * Each permission result is tracked as a MIC_STATUS event that carries granted.
     */
    override fun onMicrophonePermissionStatus(granted: Boolean) {
        onTrack(TrackingData(TrackEvent.MIC_STATUS).apply { mic = granted })
    }

    /**
     * A null audiotrack is dropped.
     */
    override fun onAudiotrackDetected(audiotrack: Audiotrack?) {
        audiotrack?.let { display?.onAcrDetected(it) }
    }

    /**
     * View, lifecycle and configuration calls only forward to the display; after destroy they do
     * nothing.
     */
    fun setView(view: ViewGroup?) {
        display?.setView(view)
    }

    fun removeView() {
        display?.removeView()
    }

    fun pause() {
        display?.pause()
    }

    fun resume() {
        display?.resume()
    }

    fun configurationChanged(config: Configuration) {
        display?.configurationChanged(config)
    }

    /**
     * Each finished update brings the settings' tracking address and schedules the next update.
     */
    override fun onUpdate(status: UpdateStatus?) {
        // The new settings reconfigure tracking and audio detection, and detection starts if the
        // client is started and no consent is needed.
        if (status == UpdateStatus.SUCCESS) {
            updateTracking()
            configureAudioDetection()
            if (started && accessor?.settings?.gdprEnabled() == false) startAudioDetection()
        }
        // Only SUCCESS and FAILED schedule the next update, and only while started; if settings
        // are missing, the interval passed is null.
        if (started && (status == UpdateStatus.SUCCESS || status == UpdateStatus.FAILED)) {
            updateManager?.update(accessor?.settings?.sdkUpdateInterval())
        }
    }

    private fun updateTracking() {
        val settings = accessor?.settings ?: return
        // A bad tracking URL or token is logged, and the previous tracking factory stays in place.
        try {
            serviceCommandFactory.trackingServiceCommandFactory = TrackingServiceCommandFactory(
                ServiceFactory.getOrCreateTrackingService(settings.trackingUrl(), settings.trackingToken())
            )
        } catch (e: IllegalArgumentException) {
            SyncLog.log(LogsType.TRACKING, Log.ERROR, e.message.orEmpty())
        }
    }

    /**
     * Session information mirrors each new advertising id.
     */
    override fun onIdfaChanged(idfa: String) {
        SyncInformations.updateInformation(SyncInformations.IDFA, idfa)
    }

    /**
     * Session information mirrors the consent string, which may be null.
     */
    override fun consentStringChange(consentString: String?) {
        SyncInformations.updateInformation(SyncInformations.IAB, consentString)
    }

    override fun idfaAllowedChanged(idfaAllowed: Boolean) {
    }

    /**
     * Events are sent in turn; one that fails is sent again, once, before the next event.
     */
    override fun onTrack(data: TrackingData?) {
        // The event is queued on the head command, and then the invoker runs the chain.
        tracking?.addTracking(data)
        invoker?.execute(tracking)
    }

    /**
     * Commands from the display run through the same invoker as tracking.
     */
    override fun onReceiveServiceCommand(command: ServiceCommand?) {
        invoker?.execute(command)
    }

    /**
     * The answer is tracked as a MIC event either way; detection starts only if consent is
     * accepted and the client is still started.
     */
    override fun onGdprResult(accepted: Boolean) {
        onTrack(TrackingData(TrackEvent.MIC).apply { mic = accepted })
        if (accepted && started) startAudioDetection()
    }

    /**
     * stop runs first so no update or detection work is scheduled during teardown; audio parts are
     * destroyed before their thread quits, and subscriptions are removed before each producer is
     * destroyed.
     */
    override fun destroy() {
        stop()
        gdpr?.destroy()
        gdpr = null
        microphone?.destroy()
        microphone = null
        audioDetection?.destroy()
        audioDetection = null
        onFlyAudioDetection?.destroy()
        onFlyAudioDetection = null
        remoteAudioDetection?.destroy()
        remoteAudioDetection = null
        audioHandler?.destroy()
        audioHandler = null
        // quitSafely lets audio messages already queued finish before the looper ends.
        audioThread.quitSafely()
        updateManager?.unsubscribe(this)
        updateManager?.destroy()
        updateManager = null
        networkDisposable?.dispose()
        networkDisposable = null
        networkManager?.destroy()
        networkManager = null
        iabConsent?.destroy()
        iabConsent = null
        idfaManager?.destroy()
        idfaManager = null
        display?.unsubscribeTracking(this)
        display?.destroy()
        display = null
        tracking = null
        invoker = null
        accessor = null
        // These factories and session information are process-wide objects that outlive this
        // instance, so they are reset here too.
        DataAccessorFactory.reset()
        UpdaterFactory.reset()
        SyncInformations.destroy()
    }
}
