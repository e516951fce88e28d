package com.zalnelia.bluestack

import android.content.Context
import com.zalnelia.bluestack.initialization.InitializationListener
import com.zalnelia.bluestack.initialization.SdkInitializer

/**
 * The SDK's front door: an app initialises it once with its app id before loading ads.
 */
object MobileAds {
    private val sdkInitializer = SdkInitializer()

    /**
     * The version the config cache is stored under.
     */
    @JvmStatic
    val version: String
        get() = "6.1.0"

    @JvmStatic
    @JvmOverloads
    fun initialize(context: Context, appId: String, listener: InitializationListener? = null) {
        listener?.let { sdkInitializer.setInitializationListener(it) }
        sdkInitializer.initialize(context.applicationContext, appId)
    }

    @JvmStatic
    fun isInitialized(): Boolean = sdkInitializer.isInitialized()

    @JvmStatic
    fun setDebugModeEnabled(enabled: Boolean) {
        AdsFactory.setDebugModeEnabled(enabled)
    }
}
