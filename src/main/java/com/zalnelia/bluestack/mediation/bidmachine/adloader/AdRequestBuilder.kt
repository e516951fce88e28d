/*
 * Contract for turning parsed server params and the ad configuration into a BidMachine ad request,
 * with build errors returned as a failed Result.
 */
package com.zalnelia.bluestack.mediation.bidmachine.adloader

import com.zalnelia.bluestack.mediation.MediationAdConfiguration
import io.bidmachine.AdRequest

internal abstract class AdRequestBuilder {
    abstract fun buildRequest(
        params: BidMachineServerParams,
        config: MediationAdConfiguration
    ): Result<AdRequest<*, *, *>>
}
