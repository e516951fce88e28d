/*
 * Starts the shared AppLovin SDK instance for a context. It first sets the privacy flag, then
 * builds an init configuration from the SDK key with the "max" mediation provider. The caller's
 * callback runs once the SDK reports completion. The companion lets other code ask whether the
 * shared instance is initialized and build the matching error.
 */
package com.zalnelia.bluestack.mediation.applovin

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.zalnelia.bluestack.util.DebugLog

/**
 * Initializes AppLovin SDK based on provided [AppLovinConfiguration].
 */
class AppLovinSdkInitializer internal constructor(
    private val context: Context,
    private val configuration: AppLovinConfiguration
) {

    companion object {
        fun notInitializedError(): Exception {
            return Exception("AppLovin SDK is not initialized")
        }

        fun isSdkInitialized(context: Context): Boolean {
            return AppLovinSdk.getInstance(context).isInitialized
        }

        /**
         * The returned SDK configuration is not read; this only logs and runs the callback.
         */
        private fun onSdkInitialized(onInitialized: () -> Unit, config: AppLovinSdkConfiguration) {
            DebugLog.d("AppLovinSDKInitializer", "AppLovin SDK initialized successfully!")
            onInitialized()
        }
    }

    /**
     * Initializes AppLovin SDK based on current configuration from init params.
     *
     * @param [onInitialized] callback to notify user once the SDK is initialized.
     */
    fun initialize(onInitialized: () -> Unit) {
        // Set before initialize so the do-not-sell choice is already applied when the SDK starts.
        AppLovinPrivacySettings.setDoNotSell(configuration.isUserOptOut)
        val initConfig = AppLovinSdkInitializationConfiguration.builder(configuration.sdkKey)
            .setMediationProvider("max")
            .build()
        val instance = AppLovinSdk.getInstance(context)
        // The callback fires when the SDK finishes initializing, which can be after this method
        // has returned.
        instance.initialize(initConfig) { config ->
            onSdkInitialized(onInitialized, config)}
    }
}
