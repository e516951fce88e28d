/*
 * Turns an optional Bundle of mediation extras into Prebid request inputs: a banner size, a
 * RequestBuilder and two JSON strings built by hand. buildDisplayManagerJson adds a video object
 * only when isValidAdSize accepts the ad type and size and buildVideoObject has values for that
 * type. A null bundle makes each read fall back to a default or null.
 */
package com.zalnelia.bluestack.mediation.prebid.config

import android.os.Build
import android.os.Bundle
import com.zalnelia.bluestack.bidding.BiddingAdType
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder
import com.zalnelia.bluestack.mediation.prebid.config.PrebidPlacementConfiguration as ConfigResponse
import org.prebid.mobile.AdSize

class PrebidBundleParser(private val bundle: Bundle?) {

    val adSize: AdSize
        get() = bundle?.let {
            // The 320x50 default applies both to a null bundle and to a bundle without
            // frame_height; frame_height 250 with frame_width 300 gives 300x250, and frame_width
            // falls to 0 when only frame_height is set.
            var width = 320
            var height = 50
            // Frame size is only used when a height was provided
            if (it.getInt("frame_height", -1) != -1) {
                width = it.getInt("frame_width")
                height = it.getInt("frame_height")
            }
            AdSize(width, height)
        } ?: AdSize(320, 50)

    /**
     * Uses the class-typed getParcelable from API 33 and the untyped one below it; null when the
     * bundle or the request_builder key is missing.
     */
    val requestBuilder: RequestBuilder?
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle?.getParcelable<RequestBuilder>("request_builder", RequestBuilder::class.java)
        } else {
            bundle?.getParcelable<RequestBuilder>("request_builder")
        }

    fun buildDisplayManagerJson(
        adType: BiddingAdType,
        adSize: AdSize? = null
    ): String {

        // Extract values from the bundle.
        val displayManager = bundle?.getString("display_manager")
        // A missing key leaves these null, and the string templates then write the text null
        // inside the quotes.
        val displayManagerVer = bundle?.getString("display_manager_version")
        
        // Create the video JSON object only when the ad size allows video.
        val videoJsonObject: String? = if (isValidAdSize(adType, adSize)) {
            buildVideoObject(adType)
        } else {
            null
        }
        
        // Build the JSON output and trim its indent.
        return buildString {
            append("{\n")
            append("  \"displaymanager\": \"$displayManager\",\n")
            // The comma after displaymanagerver is written only when a video member follows, so
            // both shapes stay valid JSON.
            if (videoJsonObject != null) {
                append("  \"displaymanagerver\": \"$displayManagerVer\",\n")
                append("  \"video\": $videoJsonObject\n")
            } else {
                append("  \"displaymanagerver\": \"$displayManagerVer\"\n")
            }
            append("}")
        }.trimIndent()
    }

    /**
     * Every non-banner type passes; a banner passes only when a() is at least 150, so 250 passes,
     * 50 fails, and a null size counts as 0.
     */
    private fun isValidAdSize(bidderType: BiddingAdType, adSize: AdSize?): Boolean {
        if (bidderType != BiddingAdType.BANNER) {
            return true
        }
        return (adSize?.a() ?: 0) >= 150
    }

    /**
     * Any type other than banner and interstitial returns null, so buildDisplayManagerJson omits
     * video even though isValidAdSize accepted it.
     */
    private fun buildVideoObject(bidderType: BiddingAdType): String? {
        val result = when (bidderType) {
            BiddingAdType.BANNER -> {
                ConfigResponse(
                    placement = 2,
                    plcmt = 4,
                    pos = 1
                )
            }

            BiddingAdType.INTERSTITIAL -> {
                ConfigResponse(
                    placement = 5,
                    plcmt = 3,
                    pos = 7
                )
            }

            else -> return null
        }

        // Each part carries its own two-space indent to line up with the other keys once
        // trimIndent strips the template's margin; only pos, the last member, has no trailing
        // comma.
        val placementPart = "  \"placement\": ${result.placement},"
        val plcmtPart     = "  \"plcmt\": ${result.plcmt},"
        val posPart       = "  \"pos\": ${result.pos}"

        val videoJson = """
            {
              "mimes": [
                "video/mp4",
                "video/3gpp",
                "video/webm",
                "video/mkv" 
              ],
              "playbackend": 1,
              "protocols": [
                1,
                2,
                3,
                4,
                5,
                6,
                7,
                8
              ],
              "linearity": 2,
            $placementPart
            $plcmtPart
              "delivery": [
                2
              ],
            $posPart
            }
            """.trimIndent()

        return videoJson
    }

    /**
     * Escapes double quotes so the id cannot end the JSON string early; a missing
     * stored_request_id is written as the text null.
     */
    fun buildStoredRequestJson(): String {
        val storedRequestId = bundle?.getString("stored_request_id")
        val jsonString = StringBuilder().apply {
            append("{\n")
            append("  \"ext\": {\n")
            append("    \"prebid\": {\n")
            append("      \"storedrequest\": {\n")
            append("        \"id\": \"${storedRequestId?.replace("\"", "\\\"")}\"\n")
            append("      }\n")
            append("    }\n")
            append("  }\n")
            append("}")
        }.toString()
        return jsonString.trimIndent()
    }
}
