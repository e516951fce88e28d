package com.zalnelia.bluestack.initialization

import android.content.Context
import com.zalnelia.bluestack.config.AdapterInitConfig
import com.zalnelia.bluestack.enumeration.AdapterInitializationState
import com.zalnelia.bluestack.models.AdapterStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * PendingAdapterInitializer is a class that implements the AdapterInitializer interface.
 * It reports the adapter as not ready, with the given description.
 *
 * @property provider The provider of the adapter.
 * @property description The description of the adapter state.
 */
internal class PendingAdapterInitializer(
    val provider: String,
    val description: String
) : AdapterInitializer {
    /**
     * Returns a flow that emits a NOT_READY status for the provider.
     *
     * @param context The context in which the adapter is being initialized.
     * @param adapterInitConfig The configuration for the adapter initialization.
     * @return A Flow object that emits the status of the adapter initialization.
     */
    override fun initialize(context: Context,
                            adapterInitConfig: AdapterInitConfig): Flow<AdapterStatus> {
        // This is a cold flow that emits one NOT_READY status and completes. Nothing runs until it
        // is collected, and the provider then counts as having reported in the aggregate.
        return flow {
            emit(AdapterStatus(AdapterInitializationState.NOT_READY, provider, description))
        }
    }
}
