/*
 * Turns a successful ad response into a mediation ad object for app open or rewarded placements.
 * Each function creates one InterstitialAd2 and wraps it, together with the response, in the
 * returned ad. It then hands that same instance to show, along with an AdListenerHolder that holds
 * the response, a placement type and the returned ad. So one InterstitialAd2 is shared between the
 * wrapper and the listener holder.
 */
package com.zalnelia.bluestack.sdk.perf.adloader

import com.zalnelia.bluestack.mediation.MediationAppOpenAd
import com.zalnelia.bluestack.mediation.MediationAppOpenAdConfiguration
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.mediation.MediationRewardedAdConfiguration
import com.zalnelia.bluestack.renderer.AppOpenAdHeader
import com.zalnelia.bluestack.sdk.perf.AdListenerHolder
import com.zalnelia.bluestack.sdk.perf.InterstitialAd2
import com.zalnelia.bluestack.sdk.perf.PerfAppOpenAd
import com.zalnelia.bluestack.sdk.perf.PerfRewardedAd
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.PlacementType

/**
 * Holds no state; its two functions are called through the companion, as the loaders do from
 * onResponse.
 */
internal sealed class AdLoaderFactory {
    companion object {
        internal fun createAppOpenAd(
            mediationAppOpenAdConfiguration: MediationAppOpenAdConfiguration,
            requestAdResponse: RequestAdResponse
        ): MediationAppOpenAd {

            // Each call creates a fresh InterstitialAd2, so no two returned ads share one.
            val interstitialAd = InterstitialAd2()
            val perfAppOpenAd =
                PerfAppOpenAd(requestAdResponse, interstitialAd)
            // show runs with the configuration's context before the ad is returned; the header
            // carries the configuration's app name, icon, tag and action text plus three fixed
            // numbers.
            interstitialAd.show(
                mediationAppOpenAdConfiguration.context,
                AdListenerHolder(
                    requestAdResponse,
                    PlacementType.APP_OPEN,
                    perfAppOpenAd,
                    AppOpenAdHeader(
                        mediationAppOpenAdConfiguration.appName,
                        mediationAppOpenAdConfiguration.appIcon,
                        mediationAppOpenAdConfiguration.advTag,
                        mediationAppOpenAdConfiguration.actionText,
                        32,
                        24,
                        4
                    )
                )
            )
            return perfAppOpenAd
        }

        internal fun createRewardedAd(
            mediationRewardedAdConfiguration: MediationRewardedAdConfiguration,
            requestAdResponse: RequestAdResponse
        ): MediationRewardedAd {

            // Same wiring as createAppOpenAd, with the rewarded wrapper in place of the app open
            // one.
            val interstitialAd = InterstitialAd2()
            val perfRewardedAd =
                PerfRewardedAd(requestAdResponse, interstitialAd)
            // Unlike app open, this passes PlacementType.INTERSTITIAL and no header to the listener
            // holder.
            interstitialAd.show(
                mediationRewardedAdConfiguration.context,
                AdListenerHolder(
                    requestAdResponse,
                    PlacementType.INTERSTITIAL,
                    perfRewardedAd
                )
            )
            return perfRewardedAd
        }
    }
}
