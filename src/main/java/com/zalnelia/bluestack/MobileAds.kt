package com.zalnelia.bluestack

/**
 * The SDK's front door: an app initialises it once with its app id before loading ads.
 */
object MobileAds {
    /**
     * The version the config cache is stored under.
     */
    @JvmStatic
    val version: String
        get() = "6.1.0"
}
