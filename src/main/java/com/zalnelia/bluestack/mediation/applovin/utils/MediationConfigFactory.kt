/*
 * Builds mediation configuration objects for banner and interstitial ads. Each argument goes
 * straight through, in the same order, to the matching constructor, with no defaults or checks
 * added.
 */
package com.zalnelia.bluestack.mediation.applovin.utils

import android.content.Context

import com.zalnelia.bluestack.mediation.MediationBannerAdConfiguration
import com.zalnelia.bluestack.mediation.MediationInterstitialAdConfiguration

internal object MediationConfigFactory {
    fun createBannerConfig(
        context: Context,
        requestedAdSizeWidth: Int,
        requestedAdSizeHeight: Int,
        parameters: Map<String, String>,
        consentMap: Map<String, Any>,
        timeoutMs: Int
    ) = MediationBannerAdConfiguration(
        context,
        requestedAdSizeWidth,
        requestedAdSizeHeight,
        parameters,
        consentMap,
        timeoutMs
    )

    /**
     * Same as the banner variant but without the two size arguments.
     */
    fun createInterstitialConfig(
        context: Context,
        parameters: Map<String, String>,
        consentMap: Map<String, Any>,
        timeoutMs: Int
    ) = MediationInterstitialAdConfiguration(
        context,
        parameters,
        consentMap,
        timeoutMs
    )
}
