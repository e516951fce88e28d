/*
 * Reads "placementId" from the server params and wraps it in BidMachineServerParams. A missing or
 * blank value such as "" fails with an IllegalArgumentException, and its message shows null when
 * the key is absent.
 */
package com.zalnelia.bluestack.mediation.bidmachine.adloader

import com.zalnelia.bluestack.mediation.MediationAdConfiguration

internal object PlacementIdParser {

    fun parsePlacementId(
        config: MediationAdConfiguration
    ): Result<BidMachineServerParams> {
        val placementId = config.serverParams["placementId"]

        return if (!placementId.isNullOrBlank()) {
            Result.success(BidMachineServerParams(placementId))
        } else {
            Result.failure(IllegalArgumentException("Invalid placement ID: $placementId"))
        }
    }

}
