package com.zalnelia.bluestack.initialization

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.config.AdapterInitConfig
import com.zalnelia.bluestack.enumeration.AdapterInitializationState
import com.zalnelia.bluestack.internal.initialization.AdapterInitializationListener
import com.zalnelia.bluestack.models.AdapterInitializationStatus
import com.zalnelia.bluestack.models.AdapterStatus
import com.zalnelia.bluestack.util.DebugLog
import com.iab.omid.library.madvertise.Omid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * MediationAdaptersInitializer provides methods to initialize mediation adapters (third party).
 */
internal class MediationAdaptersInitializer {
    /**
     * Keyed by provider, so each adapter appears once in the aggregate and a newer status replaces
     * the older one. The map lives on the instance and keeps entries across calls.
     */
    private val statuses = mutableMapOf<String, AdapterStatus>()

    /**
     * Initializes the third party adapters.
     *
     * @param context The application context.
     * @param adapterInitConfigs The adapter configurations.
     * @param listener The listener for the initialization status.
     */
    fun startInitialization(
        context: Context,
        adapterInitConfigs: List<AdapterInitConfig>,
        listener: AdapterInitializationListener?
    ) {
        DebugLog.d(INITIALIZER_TAG, "Start third party adapter initialization")
        // Seeded as READY before any adapter reports, so every aggregated status includes this
        // entry and the empty-config path still reports one provider.
        statuses["mngPerf"] = AdapterStatus(
            AdapterInitializationState.READY, "mngPerf", "")
        // A new scope is created on each call, and it runs on Main. Listener callbacks therefore
        // arrive on the main thread.
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            try {
                createStatusFlow(context, adapterInitConfigs).collect(StatusCallbackCollector(listener))
            } finally {
                // Cancels the scope once collection completes or throws, so the scope does not
                // outlive this single run.
                scope.cancel()
            }
        }
    }

    /**
     * Creates a flow of AdapterInitializationStatus based on the provided adapter initialization configurations.
     *
     * @param context The application context used for initializing the adapters.
     * @param adapterInitConfigs The list of adapter initialization configurations.
     * @return A Flow of AdapterInitializationStatus representing the initialization status of the adapters.
     */
    fun createStatusFlow(context: Context,
                         adapterInitConfigs: List<AdapterInitConfig>): Flow<AdapterInitializationStatus> {
        // With no configs, one snapshot of the current statuses is emitted, so the listener still
        // gets exactly one callback.
        if (adapterInitConfigs.isEmpty()) {
            return emptyFlow<AdapterInitializationStatus>().onStart {
                emit(AdapterInitializationStatus(statuses.values.toList()))
            }
        }

        val flows = adapterInitConfigs.map { adapterInitConfig ->
            DebugLog.d(
                INITIALIZER_TAG,
                "${adapterInitConfig.name} adapter initialization started."
            )
            val adapterInitializer = AdapterInitializerFactory.createAdapterInitializer(
                adapterInitConfig.name)
            val omidPartnerName = "Madvertise"
            val omidPartnerVersion = Omid.getVersion()
            // Privacy flags are read when the flow is built for each adapter, not when it is
            // collected.
            val isAgeRestrictedUser = DependencyProvider.privacySettings.isAgeRestricted()
            val isUserOptOut = DependencyProvider.privacySettings.isUserOptOut()
            // The server params stay; these four entries go with them as local params.
            adapterInitConfig.copy(localParams = mapOf(
                "omidPartnerName" to omidPartnerName,
                "omidPartnerVersion" to omidPartnerVersion,
                "isAgeRestrictedUser" to isAgeRestrictedUser,
                "isUserOptOut" to isUserOptOut,
            )).let { config ->
                adapterInitializer.initialize(context, config)
            }
        }.toTypedArray()

        // merge collects all adapter flows concurrently, so statuses arrive in completion order,
        // not config order.
        return StatusFlow(merge(*flows), this)
    }

    // This class attaches a collector to the merged adapter status flow and emits the aggregated status.
    private class StatusFlow(
        private val source: Flow<AdapterStatus>,
        private val owner: MediationAdaptersInitializer
    ) : Flow<AdapterInitializationStatus> {
        override suspend fun collect(collector: FlowCollector<AdapterInitializationStatus>) {
            source.collect(StatusCollector(collector, owner))
        }
    }

    private class StatusCollector(private val downstream: FlowCollector<AdapterInitializationStatus>,
                                  private val owner: MediationAdaptersInitializer): FlowCollector<AdapterStatus> {
        // Called every time when the attached flow emits a new AdapterStatus.
        override suspend fun emit(value: AdapterStatus) {
            // Re-putting an existing key keeps its original insertion position, so list order
            // stays stable.
            owner.statuses[value.provider] = value
            DebugLog.d(
                INITIALIZER_TAG,
                "${value.provider} adapter initialization completed."
            )
            // Emits a full snapshot per adapter status. With configs A and B, the listener gets
            // [mngPerf, A], then [mngPerf, A, B].
            downstream.emit(AdapterInitializationStatus(owner.statuses.values.toList()))
        }
    }

    private class StatusCallbackCollector(
        private val listener: AdapterInitializationListener?): FlowCollector<AdapterInitializationStatus> {
        // Called every time when the attached flow emits a new AdapterInitializationStatus.
        override suspend fun emit(value: AdapterInitializationStatus) {
            // With a null listener, statuses are still collected and recorded but not reported.
            listener?.onInitializationStatus(value)
        }
    }

    companion object {
        private const val INITIALIZER_TAG = "MediationAdaptersInit"
    }
}
