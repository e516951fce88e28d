/*
 * Startup helper that stores the SDK version and the app id in the shared preferences.
 */
package com.zalnelia.bluestack.internal.config

import com.zalnelia.bluestack.util.AdSharedPreferences

internal abstract class SdkConfig {

    companion object {
        private fun setSdkVersionAndAppId(preferences: AdSharedPreferences, appId: String) {
            // The same fixed version string is written on every initialize call, before the app
            // id.
            preferences.setSDKVersion("6.1.0")
            preferences.setAppId(appId)
        }

        fun initialize(
            dispatcherConfig: DispatcherConfig,
            adSharedPreferences: AdSharedPreferences,
            appId: String
        ) {
            setSdkVersionAndAppId(adSharedPreferences, appId)
        }
    }
}
