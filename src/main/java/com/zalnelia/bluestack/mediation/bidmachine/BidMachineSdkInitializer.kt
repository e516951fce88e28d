/*
 * Applies the privacy flags from SDKInitConfiguration to BidMachine's global settings and then
 * starts the SDK with the source id. The setters run before initialize so they are already set
 * when the SDK starts. onInitialized runs from the SDK's completion callback, after the success
 * log line.
 */
package com.zalnelia.bluestack.mediation.bidmachine

import android.content.Context
import com.zalnelia.bluestack.util.DebugLog
import io.bidmachine.BidMachine

internal class BidMachineSdkInitializer(
    private val context: Context,
    private val configuration: SDKInitConfiguration
) {

    private fun logInitialized(onInitialized: () -> Unit) {
        DebugLog.d(TAG, "BidMachine SDK initialized successfully!")
        onInitialized.invoke()
    }

    fun initialize(onInitialized: () -> Unit) {
        BidMachine.setNonPersonalized(configuration.isUserOptOut)
        BidMachine.setCoppa(configuration.isAgeRestrictedUser)
        BidMachine.initialize(context, configuration.sourceId) { logInitialized(onInitialized) }
    }

    companion object {
        private const val TAG = "BidMachineSDKInitializer"
    }

}
