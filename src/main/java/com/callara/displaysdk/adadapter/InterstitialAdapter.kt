package com.callara.displaysdk.adadapter

import ad.adapter.InterstitialAdAdapter
import ad.response.AdState

/**
 * An ad adapter that shows its ad full screen.
 */
interface InterstitialAdapter : InterstitialAdAdapter {
    val adStatus: AdState

    fun show()

    fun setInterstitialAdapterListener(listener: Listener)

    interface Listener {
        fun onClosed()
        fun onShown()
        fun onShowFailed(e: Exception)
        fun onInterstitialAdClicked()
    }
}
