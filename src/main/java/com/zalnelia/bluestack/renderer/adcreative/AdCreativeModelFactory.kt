/*
 * Builds an AdCreativeModel from a flat list of loosely typed ad response fields, with one entry
 * point for HTML creatives and one for VAST video. Both paths share private helpers that turn
 * nullable inputs into optional sub-objects or fill in defaults: ad choice info, OM settings,
 * close button and auto-close timing. The HTML path also derives the MRAID config and the base URL
 * from the creative type and format. The VAST path raises the auto-close duration to a floor set
 * by the skip offset and adds a preload config. Missing viewability settings fall back to display
 * or video defaults.
 */
package com.zalnelia.bluestack.renderer.adcreative

import com.zalnelia.bluestack.renderer.AdChoiceInfo
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.AutoCloseConfig
import com.zalnelia.bluestack.renderer.CloseButton
import com.zalnelia.bluestack.renderer.ContentTransformer
import com.zalnelia.bluestack.renderer.FullScreenConfig
import com.zalnelia.bluestack.renderer.HtmlAdCreativeData
import com.zalnelia.bluestack.renderer.InjectionScript
import com.zalnelia.bluestack.renderer.MraidConfig
import com.zalnelia.bluestack.renderer.OmSettings
import com.zalnelia.bluestack.renderer.VastAdCreativeData
import com.zalnelia.bluestack.renderer.media.preload.PreloadConfig
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration
import com.zalnelia.bluestack.renderer.vast.config.VastLayoutConfig
import com.zalnelia.bluestack.renderer.video.models.VideoSettings
import com.zalnelia.bluestack.sdk.perf.util.AdFormat
import com.zalnelia.bluestack.sdk.perf.util.PlacementType
import com.zalnelia.bluestack.sdk.perf.util.ScreenCorner
import com.zalnelia.bluestack.sdk.perf.viewability.AdViewabilitySettings
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilitySettingsFactory

abstract class AdCreativeModelFactory {
    companion object {

        /**
         * Returns an MRAID config carrying the placement type only for MRAID creatives; every
         * other type yields null, which HtmlAdCreativeData receives as is.
         */
        private fun createMraidData(
            adType: CreativeType,
            placementType: PlacementType
        ): MraidConfig?
            = if(adType == CreativeType.MRAID) MraidConfig(placementType) else null

        /**
         * Builds OM settings when at least one of the two script URLs is non-blank. For example, a
         * null scriptUrl with a set verificationScriptUrl still yields settings that hold the null
         * scriptUrl. If both are null or blank, the result is null.
         */
        private fun createPlainData(
            scriptUrl: String?,
            verificationScriptUrl: String?,
            vendorKey: String?,
            verificationParams: String?
        ): OmSettings?
            = if(!scriptUrl.isNullOrBlank() || !verificationScriptUrl.isNullOrBlank())
            OmSettings(scriptUrl, verificationScriptUrl, vendorKey, verificationParams)
        else null

        private fun createCloseButtonData(
            adChoiceUrl: String?,
            adChoiceImageUrl: String?,
            adChoicePosition: ScreenCorner?
        ): AdChoiceInfo? {

            // Both the ad choice link and its image are required; if either is null, empty or
            // whitespace, no ad choice info is produced and the position is ignored.
            if(adChoiceUrl.isNullOrBlank() || adChoiceImageUrl.isNullOrBlank()) return null

            // A missing position falls back to the top right corner.
            val position = adChoicePosition ?: ScreenCorner.TOPRIGHT
            return AdChoiceInfo(adChoiceUrl, adChoiceImageUrl, position)
        }

        private fun createTimingData(
            autoClose: Boolean?,
            durationInMillis: Long?,
        ): AutoCloseConfig {
            // Null inputs become auto-close off and a zero duration, so the result is never null
            // even when the response omits both fields.
            return AutoCloseConfig(
                autoClose ?: false,
                durationInMillis ?: 0
            )
        }

        private fun createCloseButton(
            closeImageUrl: String?,
            closePosition: ScreenCorner?,
            closeAppearanceDelay: Int?,) : CloseButton {

            // A null position and a null delay take the same defaults CloseButton declares, top
            // right and zero, while a null image URL stays null.
            return CloseButton(
                closeImageUrl = closeImageUrl,
                closePosition = closePosition ?: ScreenCorner.TOPRIGHT,
                closeAppearanceDelay = closeAppearanceDelay ?: 0
            )
        }

        /**
         * Assembles an HTML creative model. The raw adm and contentUrl are stored unchanged, but
         * the baseUrl field receives the value chosen by getHtmlAdContent, which may be null even
         * when a baseUrl was passed.
         */
        fun createHtmlCreative(
            adType: CreativeType,
            adFormat: AdFormat,
            placementType: PlacementType,
            background: Int,
            adm: String?,
            contentUrl: String?,
            baseUrl: String?,
            adChoiceUrl: String?,
            adChoiceImageUrl: String?,
            adChoicePosition: ScreenCorner?,
            closeImageUrl: String?,
            closePosition: ScreenCorner?,
            closeAppearanceDelay: Int?,
            autoClose: Boolean?,
            durationInMillis: Long?,
            scriptUrl: String?,
            verificationScriptUrl: String?,
            vendorKey: String?,
            verificationParams: String?,
            macroSubstitutor: ContentTransformer?,
            injectionScripts: List<InjectionScript>,
            adViewabilitySettings: AdViewabilitySettings?,
            fullScreenConfig: FullScreenConfig?
        ): AdCreativeModel {

            val htmlContent = getHtmlAdContent(adType, adFormat, baseUrl, contentUrl)

            val adChoiceInfo = createCloseButtonData(
                adChoiceUrl = adChoiceUrl,
                adChoiceImageUrl = adChoiceImageUrl,
                adChoicePosition = adChoicePosition,
            )

            val omSettings = createPlainData(
                scriptUrl,
                verificationScriptUrl,
                vendorKey,
                verificationParams
            )

            val mraidData = createMraidData(adType, placementType)

            // Caller-supplied viewability settings win; otherwise the display defaults apply,
            // unlike the VAST path, which uses the video defaults.
            var adViewability = adViewabilitySettings ?: ViewabilitySettingsFactory.createForDisplay()

            val closeButton = createCloseButton(
                closeImageUrl = closeImageUrl,
                closePosition = closePosition,
                closeAppearanceDelay= closeAppearanceDelay)

            val timingsConfig = createTimingData(autoClose, durationInMillis)

            return AdCreativeModel(
                background = background,
                adChoice = adChoiceInfo,
                omSettings = omSettings,
                macroSubstitutor = macroSubstitutor,
                closeButton = closeButton,
                autoClose = timingsConfig,
                adCreativeData = HtmlAdCreativeData(
                    adm = adm,
                    contentUrl = contentUrl,
                    baseUrl = htmlContent,
                    mraidConfig = mraidData,
                    injectionScripts = injectionScripts,
                ),
                viewabilitySettings = adViewability,
                fullScreenConfig = fullScreenConfig
            )
        }

        /**
         * Chooses the base URL for HTML content. MRAID always gets null. A type other than PLAIN
         * gets null unless its format is IMAGE, and any non-blank contentUrl also gives null. Only
         * otherwise is baseUrl returned. Example: PLAIN with an empty contentUrl returns baseUrl,
         * while PLAIN with contentUrl set returns null.
         */
        private fun getHtmlAdContent(
            type: CreativeType,
            format: AdFormat,
            baseUrl: String?,
            contentUrl: String?
        ): String? {
            // Branch order matters: the MRAID check runs first, so an MRAID creative with format
            // IMAGE and a blank contentUrl still gets null instead of reaching the else branch.
            return when {
                type == CreativeType.MRAID -> null
                (type != CreativeType.PLAIN && format != AdFormat.IMAGE) ||
                        !contentUrl.isNullOrBlank() -> null
                else -> baseUrl
            }
        }

        /**
         * Assembles a VAST video creative model. vastConfiguration supplies both the skip offset
         * for the auto-close floor and the media URL to preload, and it is also stored whole in
         * the creative data.
         */
        fun createVastCreative(
            vastConfiguration: VastConfiguration,
            videoSettings: VideoSettings,
            preloadDurationInMs: Long,
            background: Int,
            vastLayoutConfig: VastLayoutConfig,
            showAudioControls: Boolean,
            isProgressBarEnabled: Boolean,
            adm: String?,
            contentUrl: String?,
            adChoiceUrl: String?,
            adChoiceImageUrl: String?,
            adChoicePosition: ScreenCorner?,
            closeImageUrl: String?,
            closePosition: ScreenCorner?,
            closeAppearanceDelay: Int?,
            autoClose: Boolean?,
            durationInMillis: Long?,
            scriptUrl: String?,
            verificationScriptUrl: String?,
            vendorKey: String?,
            verificationParams: String?,
            macroSubstitutor: ContentTransformer?,
            fullScreenConfig: FullScreenConfig?,
            adViewabilitySettings: AdViewabilitySettings?,
        ): AdCreativeModel {

            val adChoiceInfo = createCloseButtonData(
                adChoiceUrl = adChoiceUrl,
                adChoiceImageUrl = adChoiceImageUrl,
                adChoicePosition = adChoicePosition,
            )

            val omSettings = createPlainData(
                scriptUrl,
                verificationScriptUrl,
                vendorKey,
                verificationParams
            )

            // Falls back to the video viewability defaults when none are supplied.
            var adViewability = adViewabilitySettings ?: ViewabilitySettingsFactory.createForVideo()

            val closeButton = createCloseButton(
                closeImageUrl = closeImageUrl,
                closePosition = closePosition,
                closeAppearanceDelay= closeAppearanceDelay)

            // the auto close never happens before one second after the skip offset
            val timingsData = createTimingData(
                autoClose,
                durationInMillis?.let {
                    // Worked example: with a skipOffset of 5000, a duration of 3000 becomes 6000,
                    // and a duration of 8000 stays 8000. A null duration skips this block, and
                    // createTimingData then turns it into 0.
                    if (it <= (vastConfiguration.skipOffset!!.toInt() + 1000L))
                        vastConfiguration.skipOffset!!.toInt() + 1000L else it
                }
            )

            // The preload config pairs the requested preload duration with the VAST media file
            // URL; AdCreativeFactory hands it to the ExoPlayer preloader factory.
            val preloadConfig = PreloadConfig(preloadDurationInMs, vastConfiguration.mediaFile.mediaUrl)

            // The data's isSync field receives showAudioControls, and its isParallax field
            // receives isProgressBarEnabled.
            return AdCreativeModel(
                background = background,
                adChoice = adChoiceInfo,
                omSettings = omSettings,
                macroSubstitutor = macroSubstitutor,
                closeButton = closeButton,
                autoClose = timingsData,
                adCreativeData = VastAdCreativeData(
                    adm = adm,
                    contentUrl = contentUrl,
                    preloadConfig = preloadConfig,
                    videoSettings = videoSettings,
                    vastConfig = vastConfiguration,
                    vastLayoutConfig = vastLayoutConfig,
                    isSync = showAudioControls,
                    isParallax = isProgressBarEnabled

                ),
                viewabilitySettings = adViewability,
                fullScreenConfig = fullScreenConfig
            )
        }
    }
}
