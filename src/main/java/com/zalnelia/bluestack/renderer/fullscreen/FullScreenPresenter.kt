/*
 * Drives one full-screen ad inside a FullscreenContainer. show builds the renderer's view and
 * installs it, then starts the creative, viewability tracking, the optional auto-close timer and
 * event forwarding, and may start a close-button countdown. The close callback, an allowed back
 * press and the timer all end in markCompleted, which publishes AdDismissed once and asks the
 * container to close. canClose gates back presses, and release tears down the renderer, tracker
 * and timer.
 */
package com.zalnelia.bluestack.renderer.fullscreen

import android.view.View
import com.zalnelia.bluestack.renderer.AdCreativeEventPublisher
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.AdCreativeSource
import com.zalnelia.bluestack.renderer.AdDismissed
import com.zalnelia.bluestack.renderer.adcreative.AdCreative
import com.zalnelia.bluestack.renderer.adcreative.StartableAdCreative
import com.zalnelia.bluestack.renderer.viewability.ImpressionManagerFactory
import com.zalnelia.bluestack.renderer.viewability.ViewabilityTracker
import com.zalnelia.bluestack.sdk.perf.view.CloseableContainer
import com.zalnelia.bluestack.util.DelayedTaskScheduler

internal class FullScreenPresenter(
    private val adCreativeModel: AdCreativeModel,
    private val eventPublisher: AdCreativeEventPublisher,
    private val adCreative: AdCreative,
    private val adView: FullscreenContainer
): CloseableContainer.CloseListener2 {

    /**
     * Guards markCompleted so AdDismissed is published at most once, however many close paths
     * fire.
     */
    private var finished = false
    private var renderer: FullScreenRenderer? = null
    private var viewabilityTracker: ViewabilityTracker? = null
    private var timer: DelayedTaskScheduler? = DelayedTaskScheduler.getInstance()
    /**
     * True by default; it is false while a countdown runs and after release, and back presses are
     * ignored in those states.
     */
    private var canClose = true

    fun release() {
        renderer?.destroy()
        renderer = null
        viewabilityTracker?.dispose()
        viewabilityTracker = null
        timer?.cancel()
        timer = null
        canClose = false
    }

    fun closeIfAllowed() = if (canClose) {
        markCompleted()
    } else Unit

    fun show() {
        val fullScreenRenderer = FullScreenRenderer.create(adView.getContext(), adCreativeModel)
        // This local shadows the adView field: the field is the container, and the local is the
        // renderer's root view.
        val adView = fullScreenRenderer.createView(adCreative.view) {
            markCompleted()
        }
        this.adView.addView(adView)
        this.adView.applyInsetsPadding()
        (adCreative.takeIf { it is StartableAdCreative } as? StartableAdCreative)?.start()
        bindViewability(adView)
        startTimer()
        eventPublisher.startForwarding()
        // Because isCloseDelayed returns false, a countdown starts exactly when the renderer is
        // CountdownCapable, and it blocks back presses until the close-button delay ends.
        if (!isCloseDelayed() && fullScreenRenderer is CountdownCapable) {
            canClose = false
            fullScreenRenderer.handleCommand(adCreativeModel.closeButton.closeAppearanceDelay) {
                onCountDownFinish()
            }
        }
        renderer = fullScreenRenderer
    }

    override fun onCountDownFinish() {
        canClose = true
    }

    private fun markCompleted() {
        // Completion publishes AdDismissed and then calls adView.close(), which finishes the
        // activity.
        if (!finished) {
            finished = true
            eventPublisher.onRenderResult(AdDismissed(AdCreativeSource(adCreative.view)))
            adView.close()
        }
    }

    private fun isCloseDelayed(): Boolean = false

    private fun bindViewability(adView: View) {
        viewabilityTracker = ImpressionManagerFactory.create(
            adView = adView,
            viewabilitySettings = adCreativeModel.viewabilitySettings,
            eventSubscriber = eventPublisher
        )
    }

    private fun startTimer() {
        if (adCreativeModel.autoClose.shouldAutoClose) {
            // When the delay expires, the ad completes the same way as a close; release cancels
            // the timer if the activity is destroyed first.
            timer?.schedule(adCreativeModel.autoClose.durationInMillis, object : DelayedTaskScheduler.Task {
                override fun run() {
                    markCompleted()
                }
            })
        }
    }
}
