package com.zalnelia.bluestack.internal.initialization

import android.content.Context
import android.os.Looper
import com.zalnelia.bluestack.AdRequestUtils
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.internal.config.DispatcherConfig
import com.zalnelia.bluestack.trackings.TrackingsHandler
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.HandlerFactory

/**
 * SDK initialization orchestrator.
 * Handles initialization of the SDK components.
 */
internal object SdkInitializer {

    /**
     * Initializes the SDK with the given configuration.
     *
     * @param context the context
     * @param appId the application ID
     * @param config the loaded dispatcher configuration
     * @param adapterListener listener for adapter initialization status
     */
    fun initialize(
        context: Context,
        appId: String,
        config: DispatcherConfig,
        adapterListener: AdapterInitializationListener,
    ) {
        // Stored before any other step runs. Keep it first if later steps read the config back
        // from DependencyProvider.
        DependencyProvider.dispatcherConfig = config

        // Core initialization
        AdsFactory.initialize(context, appId)

        AdRequestUtils.setupShakeDebugger(context, config)

        // Apply config settings
        applyDispatcherConfig(config)

        // Start tracking on the main thread
        scheduleTrackingStart(context)

        // Initialize mediation adapters
        DependencyProvider.getMediationAdaptersInitializer().startInitialization(
            context = context,
            adapterInitConfigs = config.adapterInitConfigs,
            listener = adapterListener,
        )
    }

    private fun applyDispatcherConfig(config: DispatcherConfig) {
        DebugLog.setDebugEevent(config.isDebug)
        TrackingsHandler.getInstance().setConsent(config.isDebug)
    }

    private fun scheduleTrackingStart(context: Context) {
        // The post queues init on the main looper and never runs it inline here, so tracking can
        // start after adapter initialization below has begun.
        val mainHandler = HandlerFactory.createHandler(Looper.getMainLooper())
        mainHandler.post {
            TrackingsHandler.getInstance().init(context)
        }
    }
}
