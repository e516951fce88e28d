package ad.adapter

import android.view.View

interface BannerAdAdapter : AdAdapter {
    /**
     * Nullable, so callers must handle an adapter that exposes no view.
     */
    val bannerView: View?

    fun onRuntimeInfoChange(runtimeInfo: Map<String, Any>)

    fun setBannerAdapterListener(listener: Listener?)

    /** What the banner reports to the view that shows it. */
    interface Listener {
        fun onAdClicked()
        fun onAdClosed()
    }
}
