package com.zalnelia.bluestack.mediation.applovin.utils

import android.content.Context

import com.zalnelia.bluestack.mediation.MediationBannerAdConfiguration
import com.zalnelia.bluestack.mediation.MediationInterstitialAdConfiguration

/**
 * Arguments are passed unchanged, in constructor order.
 */
internal object MediationConfigFactory {
    /**
     * refreshTimeSeconds is in seconds, while Scheduler delays are in milliseconds.
     */
    fun createBannerConfig(
        context: Context,
        requestedWidth: Int,
        requestedHeight: Int,
        parameters: Map<String, String>,
        localParams: Map<String, Any?>,
        refreshTimeSeconds: Int
    ) = MediationBannerAdConfiguration(
        context,
        requestedWidth,
        requestedHeight,
        parameters,
        localParams,
        refreshTimeSeconds
    )

    /**
     * availabilityIntervalSeconds is also in seconds.
     */
    fun createInterstitialConfig(
        context: Context,
        parameters: Map<String, String>,
        localParams: Map<String, Any?>,
        availabilityIntervalSeconds: Int
    ) = MediationInterstitialAdConfiguration(
        context,
        parameters,
        localParams,
        availabilityIntervalSeconds
    )
}
