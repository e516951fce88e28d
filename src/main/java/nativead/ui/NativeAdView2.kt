/*
 * FrameLayout that keeps the state of one native ad: its placement, a coroutine Job, an
 * interstitial adapter, a lifecycle renderer and the view that is tracked for clicks.
 * Configuration changes forward the current orientation to the renderer. setupTrackedView moves
 * the stored click listener from the old tracked view to the new one. destroy tears all of this
 * down through clear.
 */
package nativead.ui

import ad.adapter.InterstitialAdAdapter
import lifecycle.AdLifecycleController
import ad.response.AdPlacement
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.debug.AppLogger
import kotlinx.coroutines.Job

class NativeAdView2 : FrameLayout {
    // The listener is not kept; the getter always returns null
    var nativeAdListener: NativeAdListener2?
        get() = null
        set(value) {}

    var adPlacement: AdPlacement? = null
        get() = field
        /**
         * Only this class can assign it, and clear resets it to null.
         */
        private set


    private var scope: Job? = null
    private var adController: InterstitialAdAdapter? = null
    private var container: RelativeLayout? = null

    private var adRenderer: AdLifecycleController? = null
    private var trackerSetUp = false
    private var trackedView: View? = null
    private var clickListener: OnClickListener? = null

    protected constructor(context: Context) : super(context)

    /**
     * A null newConfig falls back to the current resources configuration, so the renderer still
     * receives an orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        val renderer = adRenderer
        if (renderer != null) {
            val config = newConfig ?: context.resources.configuration
            renderer.onOrientationChanged(config.orientation)
        }
    }

    private fun setupTrackedView(view: View) {
        // A swap only happens before set-up and for a different view. When set-up is already done,
        // the call only logs a warning.
        if (!trackerSetUp && trackedView != view) {
            trackedView?.let { oldView ->
                oldView.removeOnAttachStateChangeListener(null)
                if (trackedView != this) oldView.setOnClickListener(null)
            }

            view.addOnAttachStateChangeListener(null)
            // The view itself gets no click listener and no renderer notification. Only a separate
            // child view is wired.
            if (view != this) {
                view.setOnClickListener(clickListener)
                adRenderer?.onTrackedViewChanged()
            }
            // A view that is already attached is not supported here
            if (view.isAttachedToWindow) throw NullPointerException()
            trackedView = view
        } else if (trackerSetUp) AppLogger.getInstance().warn("[CALLARA] Warning: can not track the passed native ad view, as a tracked view was already set-up")
    }

    fun destroy() {
        clear()
    }

    /**
     * The steps run in order: cancel the job, destroy the adapter, release the renderer, then
     * empty the views, reset the tracking state and drop the placement, so a later ad starts from
     * a blank state.
     */
    private fun clear() {
        scope?.cancel()
        adController?.onDestroy()
        adRenderer?.release(true)
        adRenderer = null
        // Any views held by the container are removed when it is set.
        container?.removeAllViews()
        trackerSetUp = false
        trackedView?.removeOnAttachStateChangeListener(null)
        trackedView = null
        adPlacement = null
    }

    interface NativeAdListener2 {
    }

    companion object {
        private val placementViewId = View.generateViewId()
    }
}
