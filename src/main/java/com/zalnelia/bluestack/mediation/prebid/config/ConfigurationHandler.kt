/*
 * Builds OpenRTB JSON strings and a banner ad size for Prebid bid requests from an optional Bundle
 * keyed by PrebidRequestParams. ortbConfig wraps the stored request id in
 * ext.prebid.storedrequest, while impOrtbConfig writes the display manager fields and, when
 * shouldIncludeVideoConfig allows, a video object from videoFormatConfig. The JSON is assembled by
 * hand with buildString, so Bundle values are inserted as raw text. A null Bundle gives a null
 * RequestBuilder and the 320x50 default size.
 */
package com.zalnelia.bluestack.mediation.prebid.config

import android.os.Build
import android.os.Bundle
import com.zalnelia.bluestack.bidding.BiddingAdType
import com.zalnelia.bluestack.mediation.prebid.bidding.PrebidRequestParams
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder
import org.prebid.mobile.AdSize

class ConfigurationHandler(private val bidRequestParams: Bundle?) {

    fun ortbConfig(): String {
        val storedRequestId = bidRequestParams?.getString(PrebidRequestParams.STORED_REQUEST_ID)
        return buildString {
            appendLine("{")
            appendLine("  \"ext\": {")
            appendLine("    \"prebid\": {")
            appendLine("      \"storedrequest\": {")
            // Double quotes inside the id are backslash-escaped so the JSON string is not closed
            // early.
            appendLine("        \"id\": \"${storedRequestId?.replace("\"", "\\\"")}\"")
            appendLine("      }")
            appendLine("    }")
            appendLine("  }")
            append("}")
        }.trimIndent()
    }

    fun impOrtbConfig(adType: BiddingAdType, adSize: AdSize? = null): String {
        val displayManager = bidRequestParams?.getString(PrebidRequestParams.DISPLAY_MANAGER)
        val displayManagerVersion = bidRequestParams?.getString(PrebidRequestParams.DISPLAY_MANAGER_VERSION)


        // Video ends up present only for banners at least 150 tall and for interstitials, since
        // videoFormatConfig returns null for other types; a 320x250 banner passes, a 320x50 banner
        // does not.
        val videoFormatConfig = if (shouldIncludeVideoConfig(adType, adSize)) {
            videoFormatConfig(adType)
        } else {
            null
        }
        return buildString {
            appendLine("{")
            appendLine("  \"displaymanager\": \"$displayManager\",")
            // The comma after displaymanagerver is written only when a video member follows, which
            // keeps the object valid JSON.
            if (videoFormatConfig != null) {
                appendLine("  \"displaymanagerver\": \"$displayManagerVersion\",")
                appendLine("  \"video\": $videoFormatConfig")
            } else {
                appendLine("  \"displaymanagerver\": \"$displayManagerVersion\"")
            }
            append("}")
        }.trimIndent()
    }

    /**
     * Uses the class-typed getParcelable on API 33 and later and the deprecated untyped overload
     * below it; gives null when the key is absent or there is no Bundle.
     */
    fun getRequestBuilder(): RequestBuilder? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bidRequestParams?.getParcelable(
                PrebidRequestParams.REQUEST_BUILDER,
                RequestBuilder::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            bidRequestParams?.getParcelable(PrebidRequestParams.REQUEST_BUILDER)
        }
    }

    fun getBannerAdSize(): AdSize {
        val defaultSize = AdSize(320, 50)

        return if (bidRequestParams != null) {
            // A missing height is detected through the -1 default; width is then read with the
            // default of 0, so a Bundle with a height but no width yields width 0.
            if (bidRequestParams.getInt(PrebidRequestParams.FRAME_HEIGHT, -1) != -1) {
                AdSize(
                    bidRequestParams.getInt(PrebidRequestParams.FRAME_WIDTH),
                    bidRequestParams.getInt(PrebidRequestParams.FRAME_HEIGHT)
                )
            } else {
                defaultSize
            }
        } else {
            defaultSize
        }
    }

    /**
     * Banner maps to placement 2, plcmt 4, pos 1 and interstitial to 5, 3, 7; any other type
     * returns null, so impOrtbConfig leaves out the video member.
     */
    private fun videoFormatConfig(adType: BiddingAdType): String? {
        val config = when (adType) {
            BiddingAdType.BANNER -> PrebidPlacementConfiguration(
                placement = 2,
                plcmt = 4,
                pos = 1
            )
            BiddingAdType.INTERSTITIAL -> PrebidPlacementConfiguration(
                placement = 5,
                plcmt = 3,
                pos = 7
            )

            else -> return null
        }
        return buildString {
            appendLine("{")
            appendLine("  \"mimes\": [")
            appendLine("    \"video/mp4\",")
            appendLine("    \"video/3gpp\",")
            appendLine("    \"video/webm\",")
            appendLine("    \"video/mkv\" ")
            appendLine("  ],")
            appendLine("  \"playbackend\": 1,")
            appendLine("  \"protocols\": [")
            appendLine("    1,")
            appendLine("    2,")
            appendLine("    3,")
            appendLine("    4,")
            appendLine("    5,")
            appendLine("    6,")
            appendLine("    7,")
            appendLine("    8")
            appendLine("  ],")
            appendLine("  \"linearity\": 2,")
            appendLine("  \"placement\": ${config.placement},")
            appendLine("  \"plcmt\": ${config.plcmt},")
            appendLine("  \"delivery\": [")
            appendLine("    2")
            appendLine("  ],")
            appendLine("  \"pos\": ${config.pos}")
            append("}")
        }.trimIndent()
    }

    private fun shouldIncludeVideoConfig(adType: BiddingAdType, adSize: AdSize?): Boolean {
        return when (adType) {
            // For banner, only include if height >= 150
            BiddingAdType.BANNER -> adSize != null && adSize.height >= 150
            // Always include for all other ad types
            else -> true
        }
    }
}
