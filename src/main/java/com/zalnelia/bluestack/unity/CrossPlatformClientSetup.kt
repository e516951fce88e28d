/*
 * Marks the app as a cross-platform client by writing "true" under a fixed key in the activity's
 * default shared preferences.
 */
package com.zalnelia.bluestack.unity

import android.app.Activity
import android.preference.PreferenceManager

class CrossPlatformClientSetup(private val unityPlayerActivity: Activity) {
    private val IS_CROSS_PLATFORM_NATIVE_AD: String = "IsCrossPlatformNativeAd"

    fun setPlatformPref() {
        // apply() updates the preferences in memory at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(unityPlayerActivity).edit()
            .putString(IS_CROSS_PLATFORM_NATIVE_AD, "true").apply()
    }
}
