package com.zalnelia.bluestack.mediation.prebid.config

import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.config.AdapterInitConfig
import com.zalnelia.bluestack.mediation.prebid.bidding.PrebidErrorType
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Holds the configuration parameters required for initializing the PrebidMobile SDK.
 * This class encapsulates all necessary data to set up Prebid's services, including
 * the account ID, server URL, and optional Open Measurement (OM) details.
 */
data class PrebidConfiguration(
    val accountId: String,
    val server: String,
    val omPartnerName:String?,
    val omPartnerVersion: String?,
    val shareGeoLocation: Boolean,
    val isDebugEnabled: Boolean
) {
    companion object {
        /**
         * Creates a [PrebidConfiguration] from [AdapterInitConfig] safely.
         * The account ID and server URL are checked for presence before use.
         */
        fun fromAdapterInitConfig(adapterInitConfig: AdapterInitConfig): Result<PrebidConfiguration> {
            // jsonPrimitive throws when the value under a key is an object or array, so that case
            // throws instead of returning a failure.
            val accountId = adapterInitConfig.params["account"]?.jsonPrimitive?.contentOrNull
            
            // An empty string counts as missing. The account is checked first, so when both keys
            // are missing only the account error is returned.
            if (accountId.isNullOrEmpty()) {
                return Result.failure(Exception(PrebidErrorType.INVALID_ACCOUNT_ID.message))
            }

            // Extract server URL
            val serverUrl = adapterInitConfig.params["server"]?.jsonPrimitive?.contentOrNull

            if (serverUrl.isNullOrEmpty()) {
                return Result.failure(Exception(PrebidErrorType.INVALID_SERVER_URL.message))
            }

            // Geolocation sharing is always off, and debug follows the dispatcher config's debug
            // flag.
            return Result.success(
                PrebidConfiguration(
                    accountId = accountId,
                    server = serverUrl,
                    // OM partner name and version for Open Measurement
                    omPartnerName = adapterInitConfig.omPartnerName,
                    omPartnerVersion = adapterInitConfig.omPartnerVersion,
                    shareGeoLocation = false,
                    isDebugEnabled = DependencyProvider.dispatcherConfig?.isDebug == true
                )
            )
        }
    }
}
