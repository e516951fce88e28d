package com.zalnelia.bluestack.mediation.prebid.init

import android.content.Context
import com.zalnelia.bluestack.mediation.prebid.config.PrebidConfiguration
import com.zalnelia.bluestack.util.DebugLog
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.TargetingParams
import org.prebid.mobile.api.data.InitializationStatus

/**
 * Handles the initialization of the PrebidMobile SDK.
 *
 * This class encapsulates all the necessary steps to configure and initialize the Prebid SDK
 * using the provided [PrebidConfiguration]. It sets up the account ID, server URL, OM SDK support,
 * and manages the initialization lifecycle with a callback.
 *
 * @param context The context required for SDK initialization.
 * @param configuration The configuration object containing all necessary parameters.
 */
class PrebidSdkInitializer(
    private val context: Context,
    private val configuration: PrebidConfiguration
) {
    /**
     * The server value is joined directly with path suffixes below, so it must end in "/": "x/"
     * gives "x/status" and "x/openrtb2/auction".
     */
    private val tag = PrebidSdkInitializer::class.java.simpleName

    /**
     * Initiates the PrebidMobile SDK initialization process.
     *
     * This method applies all configuration settings to the PrebidMobile SDK and starts
     * the initialization. The result is reported back via the [onComplete] callback.
     *
     * @param onComplete A callback that receives the [InitializationStatus] of the SDK setup.
     */
    fun initialize(onComplete: (InitializationStatus) -> Unit) {
        // Set the account ID for Prebid services
        PrebidMobile.setPrebidServerAccountId(configuration.accountId)

        // Configure the Prebid server status URL
        PrebidMobile.setCustomStatusEndpoint("${configuration.server}status")

        // Configure geolocation sharing
        PrebidMobile.setShareGeoLocation(configuration.shareGeoLocation)

        // Configure OM SDK partner information if available
        if (configuration.omPartnerName != null && configuration.omPartnerVersion != null) {
            // OM partner data is set only when both name and version are present; one alone is
            // ignored.
            TargetingParams.setOmidPartnerName(configuration.omPartnerName)
            TargetingParams.setOmidPartnerVersion(configuration.omPartnerVersion)
        }

        // Enable debug logging if required
        if (configuration.isDebugEnabled) {
            // fromAdapterInitConfig sets isDebugEnabled from the dispatcher config's debug flag.
            PrebidMobile.setPbsDebug(true)
            PrebidMobile.setLogLevel(PrebidMobile.LogLevel.DEBUG)
        }

        // Initialize the SDK with the Prebid server URL
        PrebidMobile.initializeSdk(context, "${configuration.server}openrtb2/auction") { status ->
            handleInitStatus(onComplete, status)
        }
    }

    /**
     * Handles the result of the SDK initialization.
     *
     * @param onComplete The callback to report the final status.
     * @param status The final initialization status.
     */
    private fun handleInitStatus(
        onComplete: (InitializationStatus) -> Unit,
        status: InitializationStatus
    ) {
        // Any status other than SUCCEEDED is logged as an error together with its description.
        when (status) {
            InitializationStatus.SUCCEEDED -> DebugLog.d(tag, "SDK initialized successfully!")
            else -> {
                val errorMessage = status.description
                DebugLog.e(tag, "SDK initialization error: $status\n$errorMessage")
            }
        }
        // Called for every status after logging, so the callback must check the status itself.
        onComplete(status)
    }
}
