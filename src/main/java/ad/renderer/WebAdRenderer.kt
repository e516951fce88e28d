/*
 * Drives an ExoPlayer for a native video ad. createView prepares the player, builds the texture
 * view and its container, adds the mute button and starts a measurement session on the container.
 * Playback begins only when the player is ready and the container is attached, whichever comes
 * last, and it pauses when the container detaches. While playing, a runnable on the main handler
 * polls the position every PROGRESS_INTERVAL_MS to fire the quartile events. track sends each
 * event at most once, to both the lifecycle controller and the measurement session. onDestroy
 * stops the polling, releases the player and ends the session.
 */
package ad.renderer

import ad.response.AudioMode
import ad.response.NativeVideoAd
import ads.measurement.MeasurementAdapter
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.device.TrackingEvent
import app.nativevideo.NativeVideoTextureView
import app.nativevideo.NativeVideoView
import customerfeedback.CustomerFeedbackController
import lifecycle.AdLifecycleController
import mediation.MediationCallback
import mutebutton.MuteButton
import mutebutton.MuteControl

/**
 * Renders a native video ad: the video plays while its view is on screen, and its progress
 * (start, quartiles, end) reaches the lifecycle controller, which sends the ad's tracking pixels,
 * and the measurement session. A tap opens the click-through URL; the mute button switches the sound.
 */
class WebAdRenderer(
    private val nativeVideoAd: NativeVideoAd,
    private val mediationCallback: MediationCallback,
    private val measurementAdapter: MeasurementAdapter,
    private val customerFeedbackController: CustomerFeedbackController?,
    private val rendererConfiguration: RendererConfiguration2,
) : AdRenderer {

    /** The layers the video is drawn in. */
    class VideoLayersController(private val videoView: NativeVideoView) {
        fun getContainer(): View = videoView.container
    }

    /**
     * Set when the lifecycle is configured; an event tracked before then reaches only the
     * measurement session and is not resent later.
     */
    private var lifecycleController: AdLifecycleController? = null
    /**
     * Built in createView; onDestroy checks isInitialized before releasing it.
     */
    private lateinit var exoPlayer: ExoPlayer
    private lateinit var videoLayersController: VideoLayersController
    private var muteControl: MuteControl? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the events already sent; add returning false marks a repeat.
     */
    private val trackedEvents = HashSet<TrackingEvent>()
    /**
     * True while playing. It keeps the progress runnable reposting itself and stops the
     * ready-state listener from starting playback a second time.
     */
    private var active = false

    private val progressTracker = object : Runnable {
        override fun run() {
            val duration = exoPlayer.duration
            val position = exoPlayer.currentPosition
            // ExoPlayer reports an unknown duration as a negative value, so no quartile can be
            // judged until the media is loaded.
            if (duration > 0) {
                // For a 20 000 ms video the thresholds are 5 000, 10 000 and 15 000 ms. Every
                // threshold already passed fires, so a late tick sends several quartiles together,
                // in order.
                if (position >= duration / 4) track(TrackingEvent.FIRST_QUARTILE, position) { it.firstQuartile() }
                if (position >= duration / 2) track(TrackingEvent.MIDPOINT, position) { it.midpoint() }
                // Multiplying before dividing keeps integer precision: 10 002 ms gives 30 006 / 4
                // = 7 501.
                if (position >= duration * 3 / 4) track(TrackingEvent.THIRD_QUARTILE, position) { it.thirdQuartile() }
            }
            // Reposting only while active ends the loop once playback ends, the view detaches or
            // the renderer is destroyed.
            if (active) mainHandler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    override fun onAdLifecycleConfigured(adLifecycleController: AdLifecycleController) {
        lifecycleController = adLifecycleController
    }

    override fun onDestroy() {
        active = false
        // Drops any pending progress tick so that it cannot read the released player.
        mainHandler.removeCallbacksAndMessages(null)
        // createView may never have run, so each lateinit field is checked before use.
        if (::exoPlayer.isInitialized) exoPlayer.release()
        if (::videoLayersController.isInitialized) measurementAdapter.getSession(videoLayersController.getContainer())?.end()
    }

    override fun isActive(): Boolean = active

    override fun setAudioState(isMuted: Boolean, triggerEvent: Boolean) = setMuted(isMuted, this, triggerEvent)

    override suspend fun createView(context: Context): View {
        exoPlayer = ExoPlayer.Builder(context).build()
        exoPlayer.setMediaItem(MediaItem.fromUri(nativeVideoAd.videoUrl))
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Starts playback when the media becomes ready after the container is already
                // attached; the attach listener covers the opposite order.
                if (playbackState == Player.STATE_READY && !active && ::videoLayersController.isInitialized && videoLayersController.getContainer().isAttachedToWindow) play()
                if (playbackState == Player.STATE_ENDED) {
                    // Clearing active first keeps the final tick from reposting, and that tick
                    // fires any quartile still missing before COMPLETE is sent.
                    active = false
                    progressTracker.run()
                    track(TrackingEvent.COMPLETE, exoPlayer.duration) { it.onVideoComplete() }
                }
            }
        })
        // prepare loads asynchronously, and readiness arrives through the listener above.
        exoPlayer.prepare()
        val videoView = NativeVideoTextureView(context, exoPlayer, nativeVideoAd)
        videoLayersController = VideoLayersController(videoView)
        val container = videoView.container
        container.setBackgroundColor(nativeVideoAd.backgroundColor)
        // A tap does nothing when the ad has no click-through URL.
        container.setOnClickListener { nativeVideoAd.clickThroughUrl?.let { rendererConfiguration.onClick(it) } }
        muteControl = MuteButton(context).also { button ->
            button.muteControllerListener = { muted -> setMuted(muted, this, true) }
            container.addView(button, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        }
        // The ad starts muted unless its audio mode is ON. This initial call passes false as
        // triggerEvent, unlike the mute button, which passes true.
        setMuted(nativeVideoAd.audioMode != AudioMode.ON, this, false)
        container.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // play returns early if the media is not ready yet, and the ready-state listener
            // starts it later.
            override fun onViewAttachedToWindow(v: View) = play()

            override fun onViewDetachedFromWindow(v: View) {
                // Clearing active lets the progress loop stop after its next tick.
                active = false
                exoPlayer.pause()
            }
        })
        measurementAdapter.startSession(container, nativeVideoAd.adVerifications, true, true, mediationCallback)
        customerFeedbackController?.showButton()
        return container
    }

    private fun play() {
        if (exoPlayer.playbackState != Player.STATE_READY) return
        active = true
        exoPlayer.play()
        // START carries the duration in seconds (30 000 ms gives 30.0) and the current volume;
        // because START is recorded as sent, a replay after reattaching does not send it again.
        track(TrackingEvent.START, exoPlayer.currentPosition) { it.start(exoPlayer.duration / 1000f, exoPlayer.volume) }
        mainHandler.post(progressTracker)
    }

    /** Each playback event is sent once. */
    private fun track(event: TrackingEvent, position: Long, measure: (MeasurementAdapter.MeasurementSession) -> Unit) {
        // HashSet.add returns false for an event already sent, so each event, COMPLETE included,
        // goes out once per renderer.
        if (!trackedEvents.add(event)) return
        lifecycleController?.trackEvent(event, position)
        // This reads videoLayersController, so it relies on createView having set that field.
        measurementAdapter.getSession(videoLayersController.getContainer())?.let(measure)
    }

    companion object {
        /**
         * Progress is sampled four times a second, so a quartile fires at most about 250 ms after
         * its threshold.
         */
        private const val PROGRESS_INTERVAL_MS = 250L

        /**
         * Static accessors that hand this renderer's private state to code outside the class.
         */
        fun lifecycleController(renderer: WebAdRenderer): AdLifecycleController? = renderer.lifecycleController
        fun exoPlayer(renderer: WebAdRenderer): ExoPlayer = renderer.exoPlayer
        fun muteControl(renderer: WebAdRenderer): MuteControl? = renderer.muteControl
        fun measurement(renderer: WebAdRenderer): MeasurementAdapter = renderer.measurementAdapter
        fun videoLayersController(renderer: WebAdRenderer): VideoLayersController = renderer.videoLayersController
        fun mainHandler(renderer: WebAdRenderer): Handler = renderer.mainHandler
    }
}
