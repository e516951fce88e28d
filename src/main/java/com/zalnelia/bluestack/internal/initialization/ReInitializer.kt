/*
 * Re-runs SDK start-up for one app ID. An empty ID is rejected at once; otherwise a background
 * coroutine loads the dispatcher config through the repository from DependencyProvider. On success
 * the config goes to SdkInitializer.initialize with a listener that only logs each adapter's
 * status. On failure the error message is logged and nothing else happens.
 */
package com.zalnelia.bluestack.internal.initialization

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.models.AdapterInitializationStatus
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * Internal utility for re-initializing the SDK.
 */
internal object ReInitializer {

    private const val TAG = "ReInitializer"

    /**
     * Re-initializes the SDK with the latest configuration.
     *
     * @param context the context
     * @param appId the application ID
     */
    @JvmStatic
    fun reinitialize(context: Context, appId: String) {
        // The empty-ID check runs before any coroutine starts, so no config load is attempted and
        // the caller gets no callback.
        if (appId.isEmpty()) {
            DebugLog.e(TAG, "AppId can't be empty.")
            return
        }

        // Each call makes a new scope whose Job is not kept, so reinitialize returns at once and
        // the work cannot be cancelled from here.
        CoroutineScope(Dispatchers.Default).launch {
            val repository = DependencyProvider.getDispatcherConfigRepository(context)

            // Only the branch matching the load result runs.
            repository.loadConfig(appId, context)
                .onSuccess { config ->
                    SdkInitializer.initialize(
                        context = context,
                        appId = appId,
                        config = config,
                        adapterListener = object : AdapterInitializationListener {
                            override fun onInitializationStatus(status: AdapterInitializationStatus?) {
                                // A null status or a null adapterStatus list logs nothing.
                                status?.adapterStatus?.forEach {
                                    DebugLog.d(TAG, " name: ${it.provider} state: ${it.state} description: ${it.descriptionStatus}")
                                }
                            }
                        },
                    )
                }.onFailure { exception ->
                    DebugLog.e(TAG, "Failed to re-initialize sdk: ${exception.message}")
                }
        }
    }
}
