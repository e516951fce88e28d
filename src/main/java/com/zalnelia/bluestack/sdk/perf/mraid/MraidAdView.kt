/*
 * Wraps the renderer's MRAID container in a FrameLayout it fills, and loads the response's HTML
 * during construction. The container's close, open, expand and resize commands and its page events
 * become MraidListener calls. Each overridden command runs the container's own handling first and
 * only then notifies. A null listener is replaced by one whose methods do nothing, so no call
 * needs a null check. destroy removes and destroys the container once; later calls find it null
 * and do nothing.
 */
package com.zalnelia.bluestack.sdk.perf.mraid

import android.content.Context
import android.widget.FrameLayout
import com.zalnelia.bluestack.renderer.CloseButton
import com.zalnelia.bluestack.renderer.adcreative.HtmlAdViewListener
import com.zalnelia.bluestack.renderer.mraid.MraidContainerView
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.PlacementType
import com.zalnelia.bluestack.sdk.perf.util.ScreenCorner
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener

/**
 * An MRAID ad of the house SDK: the response's creative in the renderer's MRAID container, whose
 * close, expand, resize and open commands reach the listener.
 */
class MraidAdView @JvmOverloads constructor(
    context: Context,
    adResponse: RequestAdResponse,
    viewabilityListener: ViewabilityListener?,
    mraidListener: MraidListener?,
    options: MraidOptions?,
    placementType: PlacementType,
    fixedSize: Boolean = false
) : FrameLayout(context) {
    private val listener: MraidListener = mraidListener ?: object : MraidListener {}

    var containerView: MraidContainerView? = object : MraidContainerView(
        context, viewabilityListener, placementType,
        CloseButton(adResponse.closeImageUrl, adResponse.closePosition ?: ScreenCorner.TOPRIGHT, adResponse.closeAppearanceDelay),
        emptyList<Any>(), adResponse.background
    ) {
        override fun close() {
            super.close()
            listener.onClose()
        }

        override fun openUrl(url: String?) {
            super.openUrl(url)
            // A URL opened by the creative counts as a click, so onClick fires before onOpen.
            listener.onClick()
            listener.onOpen()
        }

        override fun expand(url: String?, customClose: Boolean, expandFlag: Boolean) {
            super.expand(url, customClose, expandFlag)
            listener.onExpand()
        }

        override fun resize(width: Int, height: Int, offsetX: Int, offsetY: Int, closePosition: ScreenCorner?, allowOffscreen: Boolean) {
            super.resize(width, height, offsetX, offsetY, closePosition, allowOffscreen)
            listener.onResize()
        }
    }
        private set

    init {
        // The page listener is set before loadData runs, so page events from that load find it in
        // place.
        containerView?.setHTMLAdViewListener(object : HtmlAdViewListener {
            // A null exception message is passed on as an empty string.
            override fun onError(exc: Exception) = listener.onError(exc.message ?: "")

            // Clicks reach the listener through openUrl, not through this callback.
            override fun onClicked(url: String?) {}

            override fun onPageReady() = listener.onReady()
        })
        // Match-parent on both axes, so the creative takes the whole size of this view.
        addView(containerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        containerView?.loadData(adResponse.content, adResponse.baseUrl)
    }

    /**
     * release, destroyView and destroy all do the same work.
     */
    fun release() = destroy()

    fun destroyView() = destroy()

    fun destroy() {
        // The view is removed from this layout before the container itself is destroyed.
        containerView?.let {
            removeView(it)
            it.destroy()
        }
        // The field is null afterwards, so a second call does nothing.
        containerView = null
    }

    /**
     * What the ad's MRAID page does. Its callers know these events under several names: each
     * event calls all of them, and a caller overrides those it knows.
     */
    interface MraidListener {
        fun onReady() {
            onAdReady()
            onAdLoaded()
            onLoaded()
        }

        fun onError(s: String) = onAdError(s)

        fun onClick() {
            onClicked()
            onAdClicked()
            onTap()
        }

        fun onOpen() = onLinkClick()

        fun onExpand() = onExpanded()

        fun onResize() = onResized()

        /**
         * onClose has no aliases and does nothing unless a caller overrides it.
         */
        fun onClose() {}

        fun onAdReady() {}

        fun onAdLoaded() {}

        fun onLoaded() {}

        /**
         * No default method of this interface calls onAdShown or onCompanionOpened.
         */
        fun onAdShown() {}

        fun onAdError(message: String) {}

        fun onClicked() {}

        fun onAdClicked() {}

        fun onTap() {}

        fun onLinkClick() {}

        fun onExpanded() {}

        fun onResized() {}

        fun onCompanionOpened() {}
    }

    /**
     * The options a host gives its MRAID ad; the host's own listener roles stand in for them.
     */
    interface MraidOptions
}
