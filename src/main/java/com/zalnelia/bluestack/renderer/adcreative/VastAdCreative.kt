/*
 * Wraps a VAST video view and its ExoPlayer preloader as a startable creative, turning the view's
 * callbacks into render events for one listener. prepare starts preloading the media, start tells
 * the view to play, and destroy posts teardown of both to the main thread. The shown, click,
 * companion-click, completion and error callbacks each become a typed event whose source is the
 * view itself.
 */
package com.zalnelia.bluestack.renderer.adcreative

import android.content.Context
import android.view.View
import androidx.media3.common.MediaItem
import com.zalnelia.bluestack.renderer.AdCompleted
import com.zalnelia.bluestack.renderer.AdCreativeSource
import com.zalnelia.bluestack.renderer.AdImpression
import com.zalnelia.bluestack.renderer.GalveZoErrorEvent
import com.zalnelia.bluestack.renderer.ClickEvent
import com.zalnelia.bluestack.renderer.ExtendedRenderListener
import com.zalnelia.bluestack.renderer.SourcedAdCreative
import com.zalnelia.bluestack.renderer.media.preload.ExoPlayerPreloader
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.MainThreadUtils

class VastAdCreative(
    private val context: Context,
    private var vastAdView: VastAdView,
    private var exoplayerPreloader: ExoPlayerPreloader,
    private var listener: ExtendedRenderListener? = null
    ) :
    StartableAdCreative,
    VastAdViewListener {

    init {
        vastAdView.setVASTAdViewListener(this)
    }

    override fun onError(exception: Exception) {
        listener?.onRenderResult(GalveZoErrorEvent(exception, createAdSource()))
    }

    /**
     * Replaces any listener passed to the constructor.
     */
    override fun load(adCreativeEventListener: ExtendedRenderListener) {
        listener = adCreativeEventListener
    }

    override fun destroy() {
        // View teardown and then the preloader's release are posted to the main thread; the
        // listener is cleared immediately after posting.
        MainThreadUtils.runOnMainThread(context) {
            vastAdView.destroy()
            exoplayerPreloader.release()
        }
        listener = null
    }

    override fun getView(): View = vastAdView.getView()

    override fun onAdShown() {
        // Two events go out in order: the creative is first announced as ready with its source,
        // and then the impression is reported.
        listener?.onRenderResult(SourcedAdCreative(createAdSource()))
        listener?.onRenderResult(AdImpression(createAdSource()))
    }

    override fun onAdClicked() {
        listener?.onRenderResult(ClickEvent("", createAdSource()))
    }

    override fun start() {
        vastAdView.start()
    }

    override fun onCompanionClicked() {
        // A companion click is reported as a ClickEvent with an empty URL, the same event
        // onAdClicked sends.
        listener?.onRenderResult(ClickEvent("", createAdSource()))
    }

    override fun onCompleted() {
        listener?.onRenderResult(AdCompleted(createAdSource()))
    }

    private fun createAdSource(): AdCreativeSource {
        return AdCreativeSource(getView())
    }

    override fun prepare() {
        // The preload outcome goes only to the debug log; no render event is sent on either
        // failure or success.
        exoplayerPreloader.startPreload(PreloadListener())
    }

    class PreloadListener() : ExoPlayerPreloader.PreloadListener {
        override fun onPreloadFailed(exception: Exception) {
            DebugLog.e("VastAdCreative", "fail to preload the vast media")
        }

        override fun onPreloadSucceeded(mediaItem: MediaItem) {
            DebugLog.d("VastAdCreative", "preload the vast media")
        }
    }

}
