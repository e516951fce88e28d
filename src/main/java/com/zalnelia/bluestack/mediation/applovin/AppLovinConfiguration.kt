/*
 * Turns an adapter init config into AppLovin start-up settings: the SDK key read from the params
 * map, plus the opt-out and age-restricted flags copied unchanged. Problems come back as a failed
 * Result, not a thrown exception.
 */
package com.zalnelia.bluestack.mediation.applovin

import com.zalnelia.bluestack.config.AdapterInitConfig
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Configuration used to initialize the AppLovin SDK.
 */
data class AppLovinConfiguration(
    val sdkKey: String,
    val isUserOptOut: Boolean,
    val isAgeRestrictedUser: Boolean
) {

    companion object {
        fun fromAdapterInitConfig(
            adapterInitConfig: AdapterInitConfig
        ): Result<AppLovinConfiguration> {
            // jsonPrimitive throws when sdkKey is a JSON object or array, which becomes the format
            // failure below; a JSON null yields null through contentOrNull.
            val sdkKeyResult = runCatching {
                adapterInitConfig.params["sdkKey"]?.jsonPrimitive?.contentOrNull
            }
            sdkKeyResult.exceptionOrNull()?.let {
                return Result.failure(Exception("Invalid SDK key format: $it"))
            }

            val sdkKey = sdkKeyResult.getOrNull()

            // A missing key, a JSON null, or an empty or whitespace-only key all fail here.
            if (sdkKey.isNullOrBlank()) {
                return Result.failure(Exception("Invalid SDK key: \"$sdkKey\""))
            }
            return Result.success(
                AppLovinConfiguration(
                    sdkKey,
                    adapterInitConfig.isUserOptOut,
                    adapterInitConfig.isAgeRestrictedUser
                )
            )
        }
    }
}
