package com.zalnelia.bluestack.mediation.applovin.adloader

import com.zalnelia.bluestack.mediation.MediationAdConfiguration

/**
 * Factory for callers to create ad units from [MediationAdConfiguration]
 */
object AdLoaderFactory {

    /**
     * Creates an AppLovin ad unit based on a [MediationAdConfiguration].
     */
    fun createAdUnit(config: MediationAdConfiguration): Result<AppLovinAdUnit> {
        // A missing key gives null. A present non-String value also gives null and
        // returns a failure.
        val adUnitId = config.serverParams["adUnitId"] as? String

        return if (adUnitId.isNullOrBlank()) {
            // Null, empty and whitespace-only ids all fail before any MAX object is created.
            Result.failure(IllegalArgumentException("Invalid ad unit id: $adUnitId"))
        } else {
            Result.success(AppLovinAdUnit(adUnitId))
        }
    }
}
