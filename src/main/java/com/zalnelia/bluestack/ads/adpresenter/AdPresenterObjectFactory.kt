/*
 * Wraps the constructors of the MRAID ad view, the VAST view and the ad container view in instance
 * methods, so that code creates these views through one object instead of calling the constructors
 * directly. Each method passes its arguments through in order, and placementType is passed by
 * name.
 */
package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context

import com.zalnelia.bluestack.media.preload.ExoPlayerPreloader
import com.zalnelia.bluestack.sdk.perf.mraid.MraidAdView
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.PlacementType
import com.zalnelia.bluestack.sdk.perf.view.AdContainerView
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener
import com.zalnelia.bluestack.sdk.perf.vast.VastView

class AdPresenterObjectFactory {
    /**
     * useCloseButtonListener is an MraidOptions value, not a listener, and is handed to the view
     * as its options argument.
     */
    fun createMraidAd(context:Context, adResponse: RequestAdResponse, oObstructionListener: ViewabilityListener, mraidListenr:MraidAdView.MraidListener, useCloseButtonListener: MraidAdView.MraidOptions, placementType: PlacementType): MraidAdView {
        return MraidAdView(context, adResponse, oObstructionListener, mraidListenr, useCloseButtonListener, placementType = placementType)
    }
    fun createVastAd(context:Context, adResponse: RequestAdResponse, vastListener: VastView.AdListener2, exoPlayerPreloader: ExoPlayerPreloader):VastView {
        return VastView(context, adResponse, vastListener, exoPlayerPreloader)
    }
    /**
     * The viewability listener and the ad event listener are separate callbacks, both passed
     * straight to AdContainerView.
     */
    fun createOmAdView(context:Context, response: RequestAdResponse, omConfigurationListener:ViewabilityListener, listener: AdContainerView.AdEventListener):AdContainerView {
        return AdContainerView(
            context,
            response,
            omConfigurationListener,
            listener
        )
    }
}
