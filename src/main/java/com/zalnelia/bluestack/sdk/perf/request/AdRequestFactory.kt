/*
 * Builds a RequestBuilder for an app open or rewarded ad from a mediation configuration.
 * buildRequest picks the builder by configuration type and wraps it in a Result. Each typed
 * builder takes its placement id from AdPreferences, fills the shared fields in buildBaseRequest,
 * sets a size from computeAdSize and turns on VAST, video and setSCWH. computeAdSize subtracts the
 * larger of the cutout and system bar inset on each side from the screen size in dp; for app open
 * it also subtracts rendering offsets taken from the configuration's companion.
 */
package com.zalnelia.bluestack.sdk.perf.request

import android.app.Activity
import android.content.Context
import com.zalnelia.bluestack.mediation.MediationAdConfiguration
import com.zalnelia.bluestack.mediation.MediationAppOpenAdConfiguration
import com.zalnelia.bluestack.mediation.MediationRewardedAdConfiguration
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils
import com.zalnelia.bluestack.util.Gender
import com.zalnelia.bluestack.util.Size
import com.zalnelia.bluestack.util.WindowInsetsHelper

/**
 * Like AdLoaderFactory it keeps no state; only buildRequest is visible outside the companion.
 */
internal sealed class AdRequestFactory {
    companion object RequestBuilderFactory {
        private fun buildAppOpenRequest(
            context: Context,
            mediationAppOpenAdConfiguration: MediationAppOpenAdConfiguration,
            adPreferences: AdPreferences
        ): RequestBuilder {
            // The saved app open id becomes the builder's third argument, placementA.
            val placementId = adPreferences.seenAppOpenAdId

            val requestBuilder = buildBaseRequest(
                mediationAppOpenAdConfiguration,
                context,
                placementId
            )

            computeAdSize(
                mediationAppOpenAdConfiguration,
                context
            ).let {
                requestBuilder.setAdSize(it.width, it.height)
            }

            requestBuilder.apply {
                enableVast()
                enableVideo()
                setSCWH()
            }

            return requestBuilder
        }

        private fun buildRewardedRequest(
            context: Context,
            mediationRewardedAdConfiguration: MediationRewardedAdConfiguration,
            adPreferences: AdPreferences
        ): RequestBuilder {
            // Rewarded requests read the saved rewarded video id instead.
            val placementId = adPreferences.seenRewardedVideoAdId

            val requestBuilder = buildBaseRequest(
                mediationRewardedAdConfiguration,
                context,
                placementId
            )

            computeAdSize(
                mediationRewardedAdConfiguration,
                context
            ).let {
                requestBuilder.setAdSize(it.width, it.height)
            }

            requestBuilder.apply {
                enableVideo()
                enableVast()
                setSCWH()
            }

            return requestBuilder
        }

        private fun buildBaseRequest(
            mediationAdConfiguration: MediationAdConfiguration,
            context: Context,
            placementA: String
        ): RequestBuilder {
            // Server param "s" falls back to an empty string when absent; a present value that is
            // not a String makes the cast throw ClassCastException.
            val placementS =
                mediationAdConfiguration.serverParams["s"] as String? ?: ""
            val requestBuilder = RequestBuilder(
                context,
                placementS,
                placementA
            )

            mediationAdConfiguration.location?.let {
                requestBuilder.setLatitude(it.latitude)
                requestBuilder.setLongitude(it.longitude)
            }

            // Age is sent as the string of its toInt() value.
            mediationAdConfiguration.age?.apply {
                requestBuilder.setAge(this.toInt().toString())
            }

            // Any gender other than male or female still calls setGender, with null.
            mediationAdConfiguration.gender?.let {
                requestBuilder.setGender(
                    when (it) {
                        Gender.GenderMale -> com.zalnelia.bluestack.sdk.perf.util.Gender.MALE
                        Gender.GenderFemale -> com.zalnelia.bluestack.sdk.perf.util.Gender.FEMALE
                        else -> null
                    }
                )
            }

            mediationAdConfiguration.keyword?.let {
                requestBuilder.setKeyWord(it)
            }

            return requestBuilder
        }

        private fun computeAdSize(
            mediationAdConfiguration: MediationAdConfiguration,
            context: Context
        ): Size {
            // Without an Activity, both inset kinds come from getEmpty in place of measured
            // values.
            val windowInsets = if (context is Activity) {
                WindowInsetsHelper.getDisplayCutoutInsets(context)
            } else {
                WindowInsetsHelper.DisplayCutoutInsets.getEmpty()
            }

            // Get the system bar insets
            val windowSizeInsets = if (context is Activity) {
                WindowInsetsHelper.getSystemBarInsets(context)
            } else {
                WindowInsetsHelper.SystemBarInsets.getEmpty()
            }

            // Each side uses the larger of the two insets, e.g. a cutout top of 30 and a system
            // bar top of 24 give 30, so the ad clears both.
            val adInsetLeft = maxOf(windowInsets.left, windowSizeInsets.left)
            val adInsetRight = maxOf(windowInsets.right, windowSizeInsets.right)
            val adInsetTop = maxOf(windowInsets.top, windowSizeInsets.top)
            val adInsetBottom = maxOf(windowInsets.bottom, windowSizeInsets.bottom)

            if (mediationAdConfiguration is MediationAppOpenAdConfiguration) {
                val renderingParams =
                    MediationAppOpenAdConfiguration.Companion

                val adWidth = PerfUtils.getScreenWidthDP(context) - adInsetLeft - adInsetRight
                // App open also subtracts adTopInset and adContainerCardBottomPadding from the
                // height; its width is computed the same way as for other types.
                val adHeight =
                    PerfUtils.getScreenHeightDP(context) - renderingParams.adTopInset - adInsetTop - adInsetBottom - renderingParams.adContainerCardBottomPadding
                return Size(adWidth, adHeight)
            }
            val adWidth = PerfUtils.getScreenWidthDP(context) - adInsetLeft - adInsetRight
            // Example: a 400 by 800 dp screen with right inset 16, top 24 and bottom 48 gives a
            // size of 384 by 728.
            val adHeight = PerfUtils.getScreenHeightDP(context) - adInsetTop - adInsetBottom
            return Size(adWidth, adHeight)
        }

        /**
         * The default reads preferences from the same context, so callers such as loadAd pass only
         * two arguments.
         */
        fun buildRequest(
            context: Context,
            mediationAdConfiguration: MediationAdConfiguration,
            adPreferences: AdPreferences = AdPreferences(context)
        ): Result<RequestBuilder> {
            // Only these two types succeed; anything else yields a failure result naming the
            // class, which loadAd reports to its listener. Exceptions thrown while building are
            // not caught here and propagate to the caller.
            return when (mediationAdConfiguration) {
                is MediationAppOpenAdConfiguration ->
                    Result.success(
                        buildAppOpenRequest(
                            context,
                            mediationAdConfiguration,
                            adPreferences
                        )
                    )

                is MediationRewardedAdConfiguration ->
                    Result.success(
                        buildRewardedRequest(
                            context,
                            mediationAdConfiguration,
                            adPreferences
                        )
                    )

                else -> Result.failure(
                    IllegalArgumentException(
                        "Unsupported mediation ad configuration: ${mediationAdConfiguration::class.simpleName}"
                    )
                )
            }
        }
    }
}
