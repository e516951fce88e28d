/*
 * Holds process-wide debug and SDK version settings. Both setters log the new value. Setting debug
 * mode also forwards it to MobileAds after storing it.
 */
package com.zalnelia.bluestack.unity

import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.util.DebugLog as Logger

object UnityMobileAds {
    private var mTag = "MobileAds"

    @Volatile
    var isDebugModeEnabled = false
        set(value) {
            Logger.i(mTag, "setDebugModeEnabled: $value")
            field = value
            MobileAds.setDebugModeEnabled(value)
        }

    @Volatile
    var sdkVersion: String = ""
        set(version) {
            Logger.i(mTag, "setSdkVersion: $version")
            // The version is only stored here and is not passed to MobileAds.
            field = version
        }
}
