/*
 * Initializes the AppLovin SDK for the mediation layer and reports the outcome as a Flow of
 * AdapterStatus. The flow suspends in suspendCancellableCoroutine until one of three paths resumes
 * it with a single-element list. A NOT_READY status is produced when the configuration cannot be
 * built, another NOT_READY status is produced for age-restricted users, and a READY status is
 * produced once AppLovinSdkInitializer invokes its completion callback. That list is then emitted
 * item by item through emitAll.
 */
package com.zalnelia.bluestack.mediation.applovin

import android.content.Context
import com.zalnelia.bluestack.config.AdapterInitConfig
import com.zalnelia.bluestack.enumeration.AdapterInitializationState
import com.zalnelia.bluestack.initialization.AdapterInitializer
import com.zalnelia.bluestack.models.AdapterStatus
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine

class AppLovinAdapterInitializer: AdapterInitializer {
    override fun initialize(context: Context, adapterInitConfig: AdapterInitConfig): Flow<AdapterStatus> {
        return flow {
            // If no path resumes the continuation, the flow stays suspended until its collector is
            // cancelled.
            emitAll(suspendCancellableCoroutine { continuation ->
                var appLovinConfig: AppLovinConfiguration? = AppLovinConfiguration
                    .fromAdapterInitConfig(adapterInitConfig).onFailure { error ->
                        continuation.resume(
                            listOf(
                                AdapterStatus(
                                    AdapterInitializationState.NOT_READY,
                                    adapterInitConfig.name,
                                    error.message
                                )
                            )
                        )
                    }.getOrNull()

                // A null config means the onFailure branch above has already resumed the
                // continuation, so nothing more is done and no second resume happens.
                if (appLovinConfig != null) {
                    if (appLovinConfig.isAgeRestrictedUser) {
                        // The Ad Network will not be initialized if it's age-restricted.
                        val message = "$AGE_RESTRICTED_MESSAGE"
                        continuation.resume(
                            listOf(
                                AdapterStatus(
                                    AdapterInitializationState.NOT_READY,
                                    adapterInitConfig.name,
                                    message
                                )
                            )
                        )
                    } else {
                        // Only the completion callback is handled, and READY is emitted whenever
                        // the initializer invokes it.
                        AppLovinSdkInitializer(context, appLovinConfig).initialize {
                            continuation.resume(
                                listOf(
                                    AdapterStatus(
                                        AdapterInitializationState.READY,
                                        adapterInitConfig.name,
                                        "AppLovin initialized successfully"
                                    )
                                )
                            )
                        }
                    }
                }
            }.asFlow())
        }
    }

    companion object {
        internal const val AGE_RESTRICTED_MESSAGE = "AppLovin SDK not initialized: the user is age-restricted"
    }
}
