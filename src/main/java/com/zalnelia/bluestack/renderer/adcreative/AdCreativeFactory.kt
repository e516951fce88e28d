/*
 * Turns a finished AdCreativeModel into a live AdCreative by switching on the kind of creative
 * data it holds. HTML data gets an HtmlAdCreative wrapping a view from AdViewFactory. VAST data
 * gets a VastAdCreative, and its view and creative are both built around one shared ExoPlayer
 * preloader.
 */
package com.zalnelia.bluestack.renderer.adcreative

import android.content.Context
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.AdViewFactory
import com.zalnelia.bluestack.renderer.HtmlAdCreativeData
import com.zalnelia.bluestack.renderer.VastAdCreativeData
import com.zalnelia.bluestack.renderer.media.preload.ExoPlayerPreloaderFactory

abstract class AdCreativeFactory {
    companion object {
        fun create(context: Context, adCreativeModel: AdCreativeModel): AdCreative {
            // The when is the return value and has no else branch, so a new subtype of the data's
            // type will not compile until it gets a branch here.
            return when (adCreativeModel.adCreativeData) {
                is HtmlAdCreativeData -> HtmlAdCreative(
                    context,
                    adCreativeModel.omSettings,
                    adCreativeModel.adCreativeData,
                    AdViewFactory.createHtmlAdView(
                        context,
                        adCreativeModel
                    )
                )
                is VastAdCreativeData -> {
                    // One preloader instance goes to both the view and the creative, so the
                    // creative's preload and release calls act on the same object the view was
                    // given.
                    val exoplayerPreloader = ExoPlayerPreloaderFactory.createPreloader(
                        context,
                        adCreativeModel.adCreativeData.preloadConfig
                    )
                    VastAdCreative(
                        context,
                        AdViewFactory.createVastAdView(
                            context,
                            adCreativeModel.adCreativeData,
                            adCreativeModel.omSettings,
                            adCreativeModel.background,
                            exoplayerPreloader
                        ),
                        exoplayerPreloader
                    )
                }
            }
        }
    }
}
