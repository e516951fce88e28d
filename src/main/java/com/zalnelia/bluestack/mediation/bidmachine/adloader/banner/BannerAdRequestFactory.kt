/*
 * Turns server params and a mediation configuration into a BidMachine BannerRequest, returned as a
 * Result. The configuration must be a MediationBannerAdConfiguration. Its width and height pick
 * the banner size through BannerSizeResolver, the placement id comes from the server params, and
 * the timeout and targeting come from the configuration.
 */
package com.zalnelia.bluestack.mediation.bidmachine.adloader.banner

import com.zalnelia.bluestack.mediation.MediationAdConfiguration
import com.zalnelia.bluestack.mediation.MediationBannerAdConfiguration
import com.zalnelia.bluestack.mediation.bidmachine.adloader.AdRequestBuilder
import com.zalnelia.bluestack.mediation.bidmachine.adloader.BidMachineServerParams
import com.zalnelia.bluestack.mediation.bidmachine.adloader.TargetingParamsFactory
import io.bidmachine.AdPlacementConfig
import io.bidmachine.AdRequest
import io.bidmachine.banner.BannerRequest

internal object BannerAdRequestFactory: AdRequestBuilder() {

    override fun buildRequest(
        serverParams: BidMachineServerParams,
        config: MediationAdConfiguration,
    ): Result<AdRequest<*, *, *>> {
        // A configuration of the wrong type returns an IllegalArgumentException failure before any
        // builder is touched.
        val bannerConfiguration = config.takeIf { it is MediationBannerAdConfiguration } as? MediationBannerAdConfiguration ?: run {
            val message = "Expected MediationBannerAdConfiguration, got ${config::class.simpleName}"
            return Result.failure(IllegalArgumentException(message))
        }
        // Any exception thrown by size selection, targeting creation or the builders becomes
        // Result.failure instead of propagating to the caller.
        return runCatching {
            val selectedSize = BannerSizeResolver.selectSize(
                width = bannerConfiguration.adWidth,
                height = bannerConfiguration.adHeight
            )
            val adPlacementConfig = AdPlacementConfig
                .bannerBuilder(selectedSize)
                .withPlacementId(serverParams.placementId)
                .build()
            BannerRequest.Builder(adPlacementConfig)
                .setLoadingTimeOut(config.timeoutInMillis)
                .setTargetingParams(
                    TargetingParamsFactory.createTargetingParams(bannerConfiguration)
                )
                .build()
        }
    }

}
