/*
 * Creates BidMachine targeting params that carry the configured keyword when one is set; with a
 * null keyword, no keywords are set.
 */
package com.zalnelia.bluestack.mediation.bidmachine.adloader

import com.zalnelia.bluestack.mediation.MediationAdConfiguration
import io.bidmachine.TargetingParams

internal object TargetingParamsFactory {
    fun createTargetingParams(config: MediationAdConfiguration): TargetingParams {
        val targetingParams = TargetingParams()
        config.keyword?.let {
            targetingParams.setKeywords(it)
        }

        return targetingParams
    }
}
