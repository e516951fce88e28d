/*
 * Builds perf SDK RequestBuilders for banner and interstitial ads from the user's Preference. Both
 * public methods go through createRequestBuilder, which sets location, gender, age and keyword
 * targeting and calls setSCWH. Each method then adds its own size: banners use the given Frame,
 * while interstitials use the screen size in dp and also enable VAST and video. Each call
 * constructs a new AdPreferences to fetch the seen ad id for its format.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils
import com.zalnelia.bluestack.util.Frame
import com.zalnelia.bluestack.util.Preference

class RequestBuilderFactory {
    companion object {
        @JvmStatic
        fun createBannerRequestBuilder(
            context: Context,
            preference: Preference,
            publisherId: String,
            mFrame: Frame
        ): RequestBuilder {
            val requestBuilder = createRequestBuilder(
                context, preference, publisherId,AdPreferences(context).seenBannerAdId)
            requestBuilder.setAdSize(mFrame.width, mFrame.height)
            return requestBuilder
        }

        @JvmStatic
        fun createInterstitialRequestBuilder(context: Context,
                                                    preference: Preference,publisherId:String): RequestBuilder {
            val requestBuilder = createRequestBuilder(
                context, preference, publisherId,AdPreferences(context).seenInterstitialAdId)
            // The interstitial size is the full screen in dp as reported by PerfUtils, not a frame
            // passed in by the caller.
            requestBuilder.setAdSize(PerfUtils.getScreenWidthDP(context), PerfUtils.getScreenHeightDP(context))
            requestBuilder.enableVast()
            requestBuilder.enableVideo()
            return requestBuilder
        }

        @JvmStatic
        private fun createRequestBuilder(context: Context,
                                                 preference: Preference,
                                                 publisherId:String,
                                                 seenAdId:String): RequestBuilder {
            val requestBuilder = RequestBuilder(context, publisherId, seenAdId)
            // Latitude and longitude are set together only when a location exists; otherwise
            // neither is set.
            if (preference.location != null) {
                requestBuilder.setLatitude((preference.location.latitude))
                requestBuilder.setLongitude((preference.location.longitude))
            }

            // Genders other than male or female map to null and leave the builder's gender unset.
            val gender = preference.gender.toGender()
            if (gender != null) {
                requestBuilder.setGender(gender)
            }

            requestBuilder.setAge(preference.age.toString())
            requestBuilder.setKeyWord(preference.keyword)
            requestBuilder.setSCWH()
            requestBuilder.url // result unused; the getter is called for its side effects

            return requestBuilder
        }
    }
}
