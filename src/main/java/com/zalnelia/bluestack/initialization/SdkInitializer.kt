/*
 * Drives SDK start-up: initialize checks the app id, loads privacy settings, resets trackers, then
 * asynchronously loads the dispatcher config and passes it to the adapter initialization manager
 * with this object as listener. Each status report replaces the stored status. Once every adapter
 * named in the config appears, the SDK is marked initialized and the listener is notified once,
 * then dropped.
 */
package com.zalnelia.bluestack.initialization

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.internal.initialization.AdapterInitializationListener
import com.zalnelia.bluestack.internal.initialization.SdkInitializer as AdapterInitializationManager
import com.zalnelia.bluestack.models.AdapterInitializationStatus
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler
import com.zalnelia.bluestack.trackings.TrackingsHandler
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SdkInitializer(
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : AdapterInitializationListener {

    private var initialized = false
    private var listener: InitializationListener? = null
    private var status: SDKInitializationStatus = SDKInitializationStatus()

    // True once every adapter named in the dispatcher config has reported a status.
    private fun allAdaptersReady(): Boolean {
        // After completion this returns false, so later reports never signal again; the listener
        // is already null by then.
        if (initialized) {
            return false
        }
        (DependencyProvider.dispatcherConfig?.getAdMobAdapterNames() ?: emptyList<String>()).forEach {
            if (!status.mediationAdapterStatusMap.containsKey(it)) {
                DebugLog.d(TAG, "Waiting for $it adapter to finish initialization")
                return false
            }
        }
        return true
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    fun initialize(context: Context, appId: String) {
        if (appId.isEmpty()) {
            // Fails before touching any state, so initialized stays false and a later call may
            // retry.
            onFailure(Exception("AppId can't be empty."))
            return
        }
        DebugLog.d(TAG, "SDK initialization started.")

        // Initialize privacy settings
        DependencyProvider.privacySettings.load(context)

        if (initialized) {
            DebugLog.d(TAG, "SDK has already been initialized.")
            // After a completed run the listener was cleared, so this only reaches a listener that
            // was set again since.
            listener?.onInitialized(status)
            return
        }

        initializeTrackers(context)

        // initialize returns before the config loads; a second call in this window launches
        // another load because initialized is still false.
        coroutineScope.launch {
            val result = DependencyProvider.getDispatcherConfigRepository(context).loadConfig(appId, context)
            result.onSuccess { dispatcherConfig ->
                AdapterInitializationManager.initialize(context, appId, dispatcherConfig, this@SdkInitializer)
            }
            result.onFailure {
                // Only the message survives; the original exception type is not passed on.
                onFailure(Exception(it.message))
            }
        }
    }

    private fun initializeTrackers(context: Context) {
        // Initialize Trackers
        TrackingsHandler.getInstance().clear()

        OMHandler.getInstance().init(context, false)
    }

    fun setInitializationListener(initializationListener: InitializationListener) {
        this.listener = initializationListener
    }

    override fun onInitializationStatus(initializationStatus: AdapterInitializationStatus) {
        // Replaces rather than merges: with config names adMob and criteo, a report listing only
        // adMob leaves readiness waiting even if criteo was reported earlier.
        status = StatusMapper.toSdkStatus(initializationStatus)
        if (allAdaptersReady()) {
            DebugLog.d(TAG, "SDK initialization completed.")
            this.initialized = true
            listener?.onInitialized(status)
            listener = null
        }
    }

    fun getStatus(): SDKInitializationStatus {
        return status
    }

    private fun onFailure(e: Exception) {
        val errorMessage = "SDK failed to initialize: ${e.message}"
        DebugLog.e(TAG, errorMessage)
        // Reports a single NOT_READY "mngPerf" entry but keeps the listener and leaves initialized
        // false.
        listener?.onInitialized(
            SDKInitializationStatus(
                mapOf(
                    "mngPerf" to MediationAdapterStatus(
                        "mngPerf",
                        MediationAdapterStatus.AdapterState.NOT_READY,
                        e.message ?: ""
                    )
                )
            )
        )
    }

    companion object {
        private const val TAG = "Initializer"
    }
}
