/*
 * Builds a BidMachine rewarded request from the mediation configuration and server parameters. It
 * wraps the outcome in a Result instead of throwing: a configuration of the wrong type or any
 * exception from the builders becomes a failure.
 */
package com.zalnelia.bluestack.mediation.bidmachine.adloader.rewarded

import com.zalnelia.bluestack.mediation.MediationAdConfiguration
import com.zalnelia.bluestack.mediation.MediationRewardedAdConfiguration
import com.zalnelia.bluestack.mediation.bidmachine.adloader.AdRequestBuilder
import com.zalnelia.bluestack.mediation.bidmachine.adloader.BidMachineServerParams
import com.zalnelia.bluestack.mediation.bidmachine.adloader.TargetingParamsFactory
import io.bidmachine.AdPlacementConfig
import io.bidmachine.AdRequest
import io.bidmachine.rewarded.RewardedRequest

/**
 * Implementation of [AdRequestBuilder] that can generate a server ad request
 * from additional parameters retrieved from the ad mediation network.
 */
internal object RewardedAdRequestFactory : AdRequestBuilder() {
    override fun buildRequest(
        serverParams: BidMachineServerParams,
        config: MediationAdConfiguration
    ): Result<AdRequest<*, *, *>> {
        return try {
            // This early return inside the try exits with a failure before any builder runs.
            if (config !is MediationRewardedAdConfiguration) {
                return Result
                    .failure(IllegalArgumentException("Expected MediationRewardedAdConfiguration, got ${config::class.simpleName}"))
            }

            // The placement id comes only from the server parameters, not from the configuration.
            val placementConfig = AdPlacementConfig
                .rewardedBuilder()
                .withPlacementId(serverParams.placementId)
                .build<AdPlacementConfig.Rewarded>()

            // The loading timeout and targeting both come from the rewarded configuration.
            val request = RewardedRequest.Builder(placementConfig)
                .setLoadingTimeOut(config.timeoutInMillis)
                .setTargetingParams(TargetingParamsFactory.createTargetingParams(config))
                .build()

            Result.success(request)
        } catch (throwable: Throwable) {
            Result.failure(throwable)
        }
    }
}
