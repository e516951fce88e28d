/*
 * Initializes the Prebid SDK from an adapter config and reports the outcome as a flow of adapter
 * statuses. The callback-based setup is bridged into the flow with suspendCoroutine: an invalid
 * config resumes at once with a NOT_READY status carrying the error message, otherwise the SDK
 * initializer's callback maps its result to READY or NOT_READY. The collected list is then emitted
 * item by item, so collectors receive a single status in either case.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import com.zalnelia.bluestack.config.AdapterInitConfig
import com.zalnelia.bluestack.enumeration.AdapterInitializationState
import com.zalnelia.bluestack.initialization.AdapterInitializer
import com.zalnelia.bluestack.mediation.prebid.config.PrebidConfiguration
import com.zalnelia.bluestack.mediation.prebid.init.PrebidSdkInitializer
import com.zalnelia.bluestack.models.AdapterStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import org.prebid.mobile.api.data.InitializationStatus
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PrebidAdapterInitializer : AdapterInitializer {
    override fun initialize(context: Context, adapterInitConfig: AdapterInitConfig): Flow<AdapterStatus> {
        return flow {
            val list = suspendCoroutine { continuation ->
                val statusList = mutableListOf<AdapterStatus>()
                val result = PrebidConfiguration.fromAdapterInitConfig(adapterInitConfig)
                // A Result is either failure or success, so resuming here and the resume in the
                // success branch below never both run.
                result.exceptionOrNull()?.let {
                    statusList.add(AdapterStatus(AdapterInitializationState.NOT_READY, adapterInitConfig.name, it.message))
                    continuation.resume(statusList)
                }
                if (result.isSuccess) {
                    val sdkInitializer =
                        PrebidSdkInitializer(context, result.getOrThrow())
                    sdkInitializer.initialize {
                        statusList.add(
                            AdapterStatus(
                                when (it) {
                                    // Only SUCCEEDED maps to READY; every other status is reported
                                    // as NOT_READY, with its description or an empty string.
                                    InitializationStatus.SUCCEEDED -> AdapterInitializationState.READY
                                    else -> AdapterInitializationState.NOT_READY
                                },
                                adapterInitConfig.name,
                                it.description ?: ""
                            )
                        )
                        continuation.resume(statusList)
                    }
                }
            }

            emitAll(list.asFlow())
        }
    }
}
