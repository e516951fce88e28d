/*
 * Builds BidRequest objects for banner and interstitial ads. Both entry points read the "request",
 * "impression" and "s" keys from the AdServer params into PrebidRequestParams, then get a
 * RequestBuilder from RequestBuilders. They finish by packing fixed flags, the stored request id,
 * the optional frame size and the builder into a Bundle, which becomes the extras of a BidRequest
 * created with the impression id.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import android.os.Bundle
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.bidding.BiddingAdType
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder
import com.zalnelia.bluestack.util.Frame
import com.zalnelia.bluestack.util.Preference

/**
 * Central point for building [BidRequest] objects:
 * - [createBannerRequest]
 * - [createInterstitialRequest]
 */
class BidRequestFactory {

    companion object {

        /**
         * Creates a [BidRequest] for banner ads.
         *
         * @param context  Android context for extracting preferences
         * @param preference user targeting preference
         * @param adServer the ad server configuration (contains prebid params)
         * @param frame    ad frame for scaled sizing, required for banners
         */
        fun createBannerRequest(
            context: Context,
            preference: Preference,
            adServer: AdServer,
            frame: Frame?
        ): BidRequest {
            // Banners need a non-null frame: createRequestBuilder passes it on with !!, so a null
            // frame throws NullPointerException there.
            val request = parseRequestParams(adServer, frame)
            val requestBuilder = createRequestBuilder(
                context = context,
                type = BiddingAdType.BANNER,
                publisherId = request.publisherId,
                preference = preference,
                frame = frame,
            )
            return buildBidRequest(type = BiddingAdType.BANNER, request = request, builder = requestBuilder)
        }

        /**
         * Creates a [BidRequest] for interstitial ads.
         *
         * @param context  Android context for extracting preferences
         * @param preference user targeting preference
         * @param adServer the ad server configuration (contains prebid params)
         * @param frame    ad frame, only used for the frame size extras
         */
        fun createInterstitialRequest(
            context: Context,
            preference: Preference,
            adServer: AdServer,
            frame: Frame? = null
        ): BidRequest {
            // The frame still goes into the params, so its size reaches the extras. The builder
            // gets null because interstitials are sized from the screen.
            val request = parseRequestParams(adServer, frame)
            val requestBuilder = createRequestBuilder(
                context = context,
                type = BiddingAdType.INTERSTITIAL,
                publisherId = request.publisherId,
                preference = preference,
                frame = null,
            )
            return buildBidRequest(type = BiddingAdType.INTERSTITIAL, request = request, builder = requestBuilder)
        }

        // ---- Private helpers ---------------------------------------------------

        private fun parseRequestParams(adServer: AdServer, frame: Frame?): PrebidRequestParams {
            val params = adServer.params
            // A missing value, or one that is not a String, falls back to the empty string instead
            // of failing.
            return PrebidRequestParams(
                requestId = params["request"] as? String ?: "",
                impressionId = params["impression"] as? String ?: "",
                publisherId = params["s"] as? String ?: "",
                frameHeight = frame?.height,
                frameWidth = frame?.width,
            )
        }

        private fun createRequestBuilder(
            context: Context, type: BiddingAdType, publisherId: String, preference: Preference, frame: Frame?
        ): RequestBuilder {
            // Only BANNER selects the frame-sized banner builder; every other type, INTERSTITIAL
            // included, gets the screen-sized interstitial builder.
            return if (type == BiddingAdType.BANNER) {
                RequestBuilders.createBannerBuilder(
                    context = context, preference = preference, publisherId = publisherId, frame = frame!!
                )
            } else {
                RequestBuilders.createInterstitialBuilder(
                    context = context, preference = preference, publisherId = publisherId
                )
            }
        }

        private fun buildBidRequest(
            type: BiddingAdType, request: PrebidRequestParams, builder: RequestBuilder
        ): BidRequest {
            val extras = createBundle(request, builder)
            return BidRequest(request.impressionId, type, extras)
        }

        private fun createBundle(request: PrebidRequestParams, builder: RequestBuilder): Bundle {
            val bundle = Bundle()

            // Geolocation sharing and debug are always off here, and the display manager is always
            // reported as "bluestack" with the MobileAds version.
            bundle.putBoolean("share_geo_location", false)
            bundle.putBoolean("is_debug_enabled", false)
            bundle.putString("display_manager", "bluestack")
            bundle.putString("display_manager_version", MobileAds.version)
            bundle.putString("stored_request_id", request.requestId)

            // The frame size is written only when both dimensions are known. A 320 by 50 frame
            // adds frame_height 50 and frame_width 320, while a null frame adds neither key.
            if (request.frameHeight != null && request.frameWidth != null) {
                bundle.putInt("frame_height", request.frameHeight)
                bundle.putInt("frame_width", request.frameWidth)
            }

            // The configured builder is stored in the extras under "request_builder", so whatever
            // reads this Bundle also receives its targeting and size settings.
            bundle.putParcelable("request_builder", builder)
            return bundle
        }
    }
}
