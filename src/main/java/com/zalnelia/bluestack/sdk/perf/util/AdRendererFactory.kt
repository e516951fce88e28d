/*
 * Turns a parsed ad response into an AdCreativeModel for the renderer: an HTML creative, plain or
 * MRAID, or a VAST video creative. Private helpers pick the creative type from the MRAID flag,
 * wrap an optional app-open header in a full-screen config, and build the list of injection
 * scripts. Most response fields pass straight through. autoclose becomes true only when it equals
 * 1, durations are widened to Long, and missing viewability settings fall back to display defaults
 * for HTML and video defaults for VAST.
 */
package com.zalnelia.bluestack.sdk.perf.util

import android.content.Context
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.AppOpenAdHeader
import com.zalnelia.bluestack.renderer.FullScreenConfig
import com.zalnelia.bluestack.renderer.ContentTransformer
import com.zalnelia.bluestack.renderer.adcreative.AdCreativeModelFactory
import com.zalnelia.bluestack.renderer.adcreative.CreativeType
import com.zalnelia.bluestack.renderer.vast.config.VastLayoutConfig
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.vast.converters.VastConfigurationConverter
import com.zalnelia.bluestack.sdk.perf.video.converters.VideoSettingsConverter
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilitySettingsFactory

internal abstract class AdRendererFactory {
    companion object {

        /**
         * The same isMraidHTMLAd flag also decides whether buildVerifications adds the MRAID
         * entry, so the two stay in step.
         */
        private fun getCreativeType(adResponse: RequestAdResponse): CreativeType {
            return if (adResponse.isMraidHTMLAd) {
                CreativeType.MRAID
            } else {
                CreativeType.PLAIN
            }
        }

        /**
         * A null header gives a null config, so only callers that pass an app-open header get a
         * full-screen config.
         */
        private fun wrapListener(appOpenAdListener: AppOpenAdHeader?): FullScreenConfig? {
            return if (appOpenAdListener != null)
                FullScreenConfig(appOpenAdListener)
            else null
        }

        /**
         * The MRAID entry, when present, always comes before the OM entry. Example: an MRAID ad
         * with a non-blank verification URL gives two entries; a plain ad with a blank URL gives
         * an empty list.
         */
        private fun buildVerifications(
            context: Context,
            response: RequestAdResponse
        ): List<OMVerification> {
            return mutableListOf<OMVerification>().apply {
                if (response.isMraidHTMLAd) add(OMVerificationFactory.createMraid())

                val omVerification = createOmVerifications(response)
                addAll(omVerification)
            }
        }

        /**
         * Gives zero or one entry: a null, empty or whitespace-only verification URL adds nothing.
         */
        private fun createOmVerifications(response: RequestAdResponse): List<OMVerification> {
            return buildList {
                response.omVerificationScriptURL
                    ?.takeIf { it.isNotBlank() }
                    ?.let { add(OMVerificationFactory.create(it)) }
            }
        }

        @JvmStatic
        fun createAdRenderer(
            context: Context,
            adResponse: RequestAdResponse,
            placementType: PlacementType,
            contentTransformer: ContentTransformer?,
            appOpenAdListener: AppOpenAdHeader?
        ): AdCreativeModel {
            // The verification URL goes in twice: raw as verificationScriptUrl and, when it is not
            // blank, inside injectionScripts. Example: autoclose 1 gives autoClose true, while 0
            // or 2 give false.
            return AdCreativeModelFactory.createHtmlCreative(
                adType = getCreativeType(adResponse),
                adFormat = adResponse.format,
                placementType = placementType,
                background =  adResponse.background,
                adm = adResponse.content,
                contentUrl = adResponse.contentUrl,
                baseUrl = adResponse.baseUrl,
                adChoiceUrl = adResponse.adChoiceUrl,
                adChoiceImageUrl = adResponse.adChoiceImageUrl,
                adChoicePosition = adResponse.adChoicePosition,
                closeImageUrl = adResponse.closeImageUrl,
                closePosition = adResponse.closePosition,
                closeAppearanceDelay = adResponse.closeAppearanceDelay,
                autoClose = adResponse.autoclose == 1,
                durationInMillis = adResponse.duration.toLong(),
                scriptUrl = adResponse.omScriptUrl,
                verificationScriptUrl = adResponse.omVerificationScriptURL,
                vendorKey = adResponse.omVendorKey,
                verificationParams = adResponse.omVerificationParams,
                macroSubstitutor = contentTransformer,
                injectionScripts = buildVerifications(context, adResponse),
                adViewabilitySettings = adResponse.viewabilitySettings
                    ?: ViewabilitySettingsFactory.createForDisplay(),
                fullScreenConfig = wrapListener(appOpenAdListener)
            )
        }

        @JvmStatic
        fun createVastAdRenderer(
            adResponse: RequestAdResponse,
            contentTransformer: ContentTransformer?,
            appOpenAdListener: AppOpenAdHeader?,
            vastLayoutConfig: VastLayoutConfig,
            autoPlay: Boolean,
            enableAudio: Boolean
        ): AdCreativeModel {
            // Unlike the HTML path, this takes no placement type, base URL or injection scripts.
            // The VAST configuration and video settings pass through their converters, and the
            // first seven arguments are positional.
            return AdCreativeModelFactory.createVastCreative(
                VastConfigurationConverter().convert(adResponse.vastConfiguration),
                VideoSettingsConverter().convert(adResponse.videoSettings),
                adResponse.vastPreloadDuration.toLong(),
                adResponse.background,
                vastLayoutConfig,
                autoPlay,
                enableAudio,
                adm = adResponse.content,
                contentUrl = adResponse.contentUrl,
                adChoiceUrl = adResponse.adChoiceUrl,
                adChoiceImageUrl = adResponse.adChoiceImageUrl,
                adChoicePosition = adResponse.adChoicePosition,
                closeImageUrl = adResponse.closeImageUrl,
                closePosition = adResponse.closePosition,
                closeAppearanceDelay = adResponse.closeAppearanceDelay,
                autoClose = adResponse.autoclose == 1,
                durationInMillis = adResponse.duration.toLong(),
                scriptUrl = adResponse.omScriptUrl,
                vendorKey = adResponse.omVendorKey,
                verificationParams = adResponse.omVerificationParams,
                verificationScriptUrl = adResponse.omVerificationScriptURL,
                macroSubstitutor = contentTransformer,
                fullScreenConfig = wrapListener(appOpenAdListener),
                adViewabilitySettings = adResponse.viewabilitySettings
                    ?: ViewabilitySettingsFactory.createForVideo()
            )

        }
    }
}
