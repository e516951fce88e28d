/*
 * Presents a VAST video ad. load only stores the response and starts the player preload, and the
 * view itself is built later, in getView, with the same preloader. VastView callbacks become
 * presenter events, and being shown also starts the close-button countdown. destroy releases the
 * view, then the preloader, then the base presenter.
 */
package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context
import android.view.View
import com.zalnelia.bluestack.media.preload.ExoPlayerPreloader
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.vast.VastView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Vast Ad Presenter with VastView
 *
 */
internal class VastAdPresenter(
    private val adViewFactory: AdPresenterObjectFactory = AdPresenterObjectFactory(),
    private val exoplayerPreloader: ExoPlayerPreloader,
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : AdPresenter(coroutineScope) {

    private var vastView: VastView? = null
    private var adResponse: RequestAdResponse? = null

    private fun createVastListener(): VastView.AdListener2 {
        return object : VastView.AdListener2 {
            override fun onAdError(exception: Exception) {
                sendEvent(AdErrorEvent(exception))
            }

            override fun onCompanionOpened() {
                // Opening a companion counts as a click, the same as onAdClicked.
                sendEvent(AdClickEvent())
            }

            override fun onAdClicked() {
                sendEvent(AdClickEvent())
            }

            override fun onAdShown() {
                sendEvent(AdShownEvent())
                // The countdown length comes from the stored response, and is 0 if none was
                // stored.
                sendEvent(AdShowCloseButtonCountDownEvent(adResponse?.closeAppearanceDelay ?: 0))
            }

            override fun onAdCompleted() {
                sendEvent(AdCompletedEvent())
            }
        }
    }

    override fun destroy() {
        vastView?.release()
        vastView = null
        exoplayerPreloader.release()
        super.destroy()
    }

    override fun getView(context: Context): View? {
        // Each call with a stored response builds a new VastView and overwrites the field; before
        // load, the field is returned unchanged, null at first.
        adResponse?.let {
            vastView = adViewFactory.createVastAd(context, it, createVastListener(), exoplayerPreloader)
        }
        return vastView
    }

    override fun load(context: Context, adResponse: RequestAdResponse) {
        // Must come before getView, which needs the stored response to build the view and to read
        // the close delay.
        this.adResponse = adResponse
        exoplayerPreloader.startPreload()
    }
}
