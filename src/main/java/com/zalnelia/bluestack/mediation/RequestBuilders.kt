/*
 * Creates RequestBuilder instances for banner and interstitial requests. Both paths start in
 * applyPreferences, which seeds a builder with the publisher id and a seen-ad id from
 * AdPreferences. It then copies location, gender, age and keyword from the Preference. Each path
 * sets its own ad size afterwards, and the interstitial path also turns on VAST and video.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils
import com.zalnelia.bluestack.util.Frame
import com.zalnelia.bluestack.util.Preference

/**
 * Factory for creating [RequestBuilder] objects with ad preferences:
 * - [createBannerBuilder]
 * - [createInterstitialBuilder]
 */
class RequestBuilders {
    companion object {

        private fun applyPreferences(context: Context, preference: Preference, publisherId: String, seenAdId: String): RequestBuilder {
            val builder = RequestBuilder(context, publisherId, seenAdId)
            if (preference.location != null) {
                builder.setLatitude(preference.location.latitude)
                builder.setLongitude(preference.location.longitude)
            }

            // Genders other than male and female map to null, so the builder's gender is left
            // unset instead of getting a default.
            val sdkGender = AdServerMapper.toSdkGender(preference.gender)
            if (sdkGender != null) {
                builder.setGender(sdkGender)
            }

            // The age is passed as its string form, because setAge takes a String.
            builder.setAge(preference.age.toString())
            builder.setKeyWord(preference.keyword)
            builder.setSCWH()
            builder.url
            return builder
        }

        /**
         * Creates a [RequestBuilder] preconfigured for banner ad requests.
         */
        fun createBannerBuilder(
            context: Context,
            preference: Preference,
            publisherId: String,
            frame: Frame
        ): RequestBuilder {
            // Banners use the seen-banner id, and the caller's frame width and height become the
            // requested ad size.
            val requestBuilder = applyPreferences(
                context,
                preference,
                publisherId,
                AdPreferences(context).seenBannerAdId
            )
            requestBuilder.setAdSize(frame.width, frame.height)
            return requestBuilder
        }

        /**
         * Creates a [RequestBuilder] preconfigured for interstitial ad requests.
         */
        fun createInterstitialBuilder(context: Context, preference: Preference, publisherId: String): RequestBuilder {
            val requestBuilder = applyPreferences(
                context,
                preference,
                publisherId,
                AdPreferences(context).seenInterstitialAdId
            )
            // Interstitials use the seen-interstitial id and are sized to the whole screen in dp,
            // so a 360 by 800 dp screen requests a 360 by 800 ad.
            requestBuilder.setAdSize(
                PerfUtils.getScreenWidthDP(context),
                PerfUtils.getScreenHeightDP(context)
            )
            requestBuilder.enableVast()
            requestBuilder.enableVideo()
            return requestBuilder
        }
    }
}
