/*
 * Builds the BidMachine init settings from the adapter's generic init config and returns a Result
 * instead of throwing. The source id comes from the "sourceId" JSON param, and both privacy flags
 * are copied unchanged.
 */
package com.zalnelia.bluestack.mediation.bidmachine

import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import com.zalnelia.bluestack.config.AdapterInitConfig

internal data class SDKInitConfiguration(
    val sourceId: String,
    val isUserOptOut: Boolean,
    val isAgeRestrictedUser: Boolean
) {
    companion object {
        fun createConfig(config: AdapterInitConfig): Result<SDKInitConfiguration> {
            // jsonPrimitive throws when the value is a JSON object or array, so the read is
            // wrapped to turn that case into an "Invalid source id format" failure.
            val sourceIdResult = runCatching {
                config.params["sourceId"]?.jsonPrimitive?.contentOrNull
            }

            sourceIdResult.onFailure {
                return@createConfig Result.failure(Exception("Invalid source id format: $it"))
            }

            val sourceId = sourceIdResult.getOrNull()
            // A missing key, a JSON null (contentOrNull gives null) or a blank string such as "  "
            // all fail here. After this check sourceId is smart-cast to non-null.
            if (sourceId.isNullOrBlank()) {
                return@createConfig Result.failure(Exception("Invalid source id: \"$sourceId\""))
            }

            return Result.success(
                SDKInitConfiguration(
                    sourceId = sourceId,
                    isUserOptOut = config.isUserOptOut,
                    isAgeRestrictedUser = config.isAgeRestrictedUser
                )
            )
        }
    }
}
