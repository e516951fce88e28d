/*
 * Builds banner and interstitial mediation configurations for BidMachine by passing its arguments
 * straight to the constructors in the same order. It adds no validation or defaults, so sizes,
 * maps and timeout reach the configuration exactly as given.
 */
package com.zalnelia.bluestack.mediation.bidmachine.utils

import android.content.Context
import com.zalnelia.bluestack.mediation.MediationBannerAdConfiguration
import com.zalnelia.bluestack.mediation.MediationInterstitialAdConfiguration

/*** Create Mediation Ad configurations for Bid Machine banner and interstitial ads ***/
object BidMachineConfigFactory {
    /**
     * Six parameters exceed the lint threshold, so the warning is suppressed rather than bundling
     * them.
     */
    @Suppress("LongParameterList")
    fun createBannerConfig(
        context: Context,
        width: Int,
        height: Int,
        parameters: Map<String, String>,
        localParams: Map<String, Any>,
        timeout: Int
    ): MediationBannerAdConfiguration {
        return MediationBannerAdConfiguration(
            context,
            width,
            height,
            parameters,
            localParams,
            timeout
        )
    }

    /**
     * Same as the banner variant but with no size, since interstitials take no width or height.
     */
    fun createInterstitialConfig(
        context: Context,
        parameters: Map<String, String>,
        localParams: Map<String, Any>,
        timeout: Int
    ): MediationInterstitialAdConfiguration {
        return MediationInterstitialAdConfiguration(
            context,
            parameters,
            localParams,
            timeout
        )
    }
}
