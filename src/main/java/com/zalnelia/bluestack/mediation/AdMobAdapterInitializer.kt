/*
 * Starts the Google Mobile Ads SDK and reports each mediation adapter's state as a flow of
 * AdapterStatus values. The flow is cold, so MobileAds.initialize runs only when a collector
 * starts. The coroutine then waits for the completion callback, and the statuses gathered there
 * are emitted one by one.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import com.zalnelia.bluestack.config.AdapterInitConfig
import com.zalnelia.bluestack.enumeration.AdapterInitializationState
import com.zalnelia.bluestack.initialization.AdapterInitializer
import com.zalnelia.bluestack.models.AdapterStatus
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus as AdAdapterStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class AdMobAdapterInitializer: AdapterInitializer {

    override fun initialize(context: Context, adapterInitConfig: AdapterInitConfig): Flow<AdapterStatus?> {
        return flow {
            // The coroutine stays suspended until the listener resumes it. A continuation may be
            // resumed only once; a second resume throws IllegalStateException.
            val adapterStatuses = suspendCoroutine { continuation ->
                val statuses = mutableListOf<AdapterStatus>()
                val initCompleteListener = OnInitializationCompleteListener {
                    for ((key, value) in it.adapterStatusMap) {
                        val status = AdapterStatus(
                            if(value.initializationState == AdAdapterStatus.State.READY) {
                                AdapterInitializationState.READY
                            } else {
                                AdapterInitializationState.NOT_READY
                            },
                            key,
                            value.description
                        )
                        statuses.add(status)
                    }
                    continuation.resume(statuses)
                }
                MobileAds.initialize(context, initCompleteListener)
            }
            // An empty status map completes the flow without emitting anything.
            emitAll(adapterStatuses.asFlow())
        }
    }
}
