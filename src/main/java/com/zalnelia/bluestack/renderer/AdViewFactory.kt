/*
 * Builds the concrete views that creative controllers use: an HTML view chosen from the creative's
 * data, a VAST video view, and a closeable container. Every builder is a companion function that
 * forwards its inputs to a constructor, filling in a few fixed arguments such as null attributes
 * and external URL opening.
 */
package com.zalnelia.bluestack.renderer

import android.content.Context
import com.zalnelia.bluestack.renderer.adcreative.HtmlAdView
import com.zalnelia.bluestack.renderer.adcreative.NotImplementedHtmlAdView
import com.zalnelia.bluestack.renderer.adcreative.VastAdView
import com.zalnelia.bluestack.renderer.media.preload.ExoPlayerPreloader
import com.zalnelia.bluestack.renderer.mraid.MraidContainerView
import com.zalnelia.bluestack.renderer.view.AdWebView
import com.zalnelia.bluestack.renderer.vast.views.VastView
import com.zalnelia.bluestack.sdk.perf.util.ScreenCorner
import com.zalnelia.bluestack.sdk.perf.util.UrlOpenMode
import com.zalnelia.bluestack.sdk.perf.view.CloseableContainer

abstract class AdViewFactory {

    companion object {
        internal fun createHtmlAdView(context: Context, adCreativeModel: AdCreativeModel): HtmlAdView {
            // Only HtmlAdCreativeData yields a real HTML view; any other payload, such as
            // VastAdCreativeData, gets a NotImplementedHtmlAdView instead of an exception.
            return when (val creativeData = adCreativeModel.adCreativeData) {
                is HtmlAdCreativeData -> {
                    val mraidConfig = creativeData.mraidConfig
                    val injectionScripts = creativeData.injectionScripts
                    // When mraidConfig is present, the MRAID container is used and receives the
                    // placement type and injection scripts; otherwise a plain web view gets just
                    // the background.
                    if (mraidConfig != null) {
                        MraidContainerView(
                            context, null, mraidConfig.placementType, null,
                            injectionScripts, adCreativeModel.background
                        )
                    } else {
                        AdWebView(context, null, adCreativeModel.background)
                    }
                }
                else -> {
                    NotImplementedHtmlAdView()
                }
            }
        }

        internal fun createVastAdView(context: Context, vastAdCreativeData: VastAdCreativeData,
                                          omSettings: OmSettings?, adPosition: Int, mediaPreloader: ExoPlayerPreloader?): VastAdView {
            // Click-throughs are fixed to UrlOpenMode.EXTERNAL, while the layout and the parallax
            // and sync flags come from the creative data.
            return VastView(
                context, vastAdCreativeData.vastLayoutConfig, vastAdCreativeData, omSettings, UrlOpenMode.EXTERNAL,
                mediaPreloader, adPosition, vastAdCreativeData.isParallax, vastAdCreativeData.isSync
            )
        }

        internal fun createCloseableContainer(
            context: Context, closeImageUrl: String?, closePosition: ScreenCorner, closeEnabled: Boolean
        ): CloseableContainer {
            return CloseableContainer(context, closeImageUrl, closePosition, closeEnabled)
        }
    }
}
