/*
 * Builds a BidMachine InterstitialRequest from server params and a mediation configuration and
 * wraps it in a Result. The configuration must be a MediationInterstitialAdConfiguration, and the
 * placement id, loading timeout and targeting params are copied into the request.
 */
package com.zalnelia.bluestack.mediation.bidmachine.adloader.interstitial

import com.zalnelia.bluestack.mediation.MediationAdConfiguration
import com.zalnelia.bluestack.mediation.MediationInterstitialAdConfiguration
import com.zalnelia.bluestack.mediation.bidmachine.adloader.AdRequestBuilder
import com.zalnelia.bluestack.mediation.bidmachine.adloader.BidMachineServerParams
import com.zalnelia.bluestack.mediation.bidmachine.adloader.TargetingParamsFactory
import io.bidmachine.AdPlacementConfig
import io.bidmachine.AdRequest
import io.bidmachine.interstitial.InterstitialRequest

internal object InterstitialAdRequestFactory: AdRequestBuilder() {

    override fun buildRequest(
        serverParams: BidMachineServerParams,
        config: MediationAdConfiguration,
    ): Result<AdRequest<*, *, *>> {
        // Rejects any other configuration type with an IllegalArgumentException failure, without
        // building anything.
        val interstitialConfiguration = config.takeIf { it is MediationInterstitialAdConfiguration } as? MediationInterstitialAdConfiguration ?: run {
            val message = "Expected MediationInterstitialAdConfiguration, got ${config::class.simpleName}"
            return Result.failure(IllegalArgumentException(message))
        }
        // runCatching turns any exception from the placement builder, targeting factory or request
        // builder into a failed Result.
        return runCatching {
            // Unlike the banner factory, no size is selected; the interstitial placement needs
            // only the placement id.
            val adPlacementConfig = AdPlacementConfig
                .interstitialBuilder()
                .withPlacementId(serverParams.placementId)
                .build()
            InterstitialRequest.Builder(adPlacementConfig)
                .setLoadingTimeOut(config.timeoutInMillis)
                .setTargetingParams(
                    TargetingParamsFactory.createTargetingParams(interstitialConfiguration)
                ).build()
        }
    }

}
