/*
 * Runs BidMachine SDK setup and exposes the outcome as a Flow of AdapterStatus. The SDK config is
 * built from the AdapterInitConfig. If building it fails, the suspended coroutine resumes with a
 * single NOT_READY status that carries the exception message. If it succeeds,
 * BidMachineSdkInitializer starts, and its completion callback resumes the coroutine with a single
 * READY status. The flow then emits the statuses of that list.
 */
package com.zalnelia.bluestack.mediation.bidmachine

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

class BidMachineAdapterInitializer : AdapterInitializer {
    override fun initialize(
        context: Context,
        adapterInitConfig: AdapterInitConfig
    ): Flow<AdapterStatus> = flow {
        // suspendCancellableCoroutine turns the callback into a suspension, so the flow emits
        // nothing until one of the branches below calls resume.
        emitAll(suspendCancellableCoroutine<List<AdapterStatus>> { continuation ->
            val result = SDKInitConfiguration.createConfig(adapterInitConfig)
            result.exceptionOrNull()?.let {
                continuation.resume(
                    listOf(
                        AdapterStatus(
                            AdapterInitializationState.NOT_READY,
                            adapterInitConfig.name,
                            it.message
                        )
                    )
                )
            }

            // A Result is either a success or a failure, so at most one of the two branches
            // resumes the continuation.
            if (result.isSuccess) {
                BidMachineSdkInitializer(
                    context,
                    result.getOrThrow()
                ).initialize {
                    continuation.resume(
                        listOf(
                            AdapterStatus(
                                AdapterInitializationState.READY,
                                adapterInitConfig.name,
                                "BidMachine initialized successfully"
                            )
                        )
                    )
                }
            }
        }.asFlow())
    }
}
