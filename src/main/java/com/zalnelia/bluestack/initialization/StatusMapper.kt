/*
 * Converts adapter initialization reports into the public SDK status types, keyed by adapter name.
 */
package com.zalnelia.bluestack.initialization

import com.zalnelia.bluestack.enumeration.AdapterInitializationState
import com.zalnelia.bluestack.models.AdapterInitializationStatus
import com.zalnelia.bluestack.models.AdapterStatus

internal object StatusMapper {

    fun toSdkStatus(
        initializationStatus: AdapterInitializationStatus
    ): SDKInitializationStatus {
        val statusMap = initializationStatus.adapterStatus.map {
            toMediationStatus(it)
        }.associateBy({ it.name }, { it })
        return SDKInitializationStatus(statusMap)
    }

    fun toMediationStatus(adapterStatus: AdapterStatus): MediationAdapterStatus {
        // The MobileAds provider is renamed "adMob", the same key the adapter factory uses.
        val providerName =
            if (adapterStatus.provider == "com.google.android.gms.ads.MobileAds") {
                "adMob"
            } else {
                adapterStatus.provider
            }
        return MediationAdapterStatus(
            name = providerName,
            state = toAdapterState(adapterStatus.state),
            description = adapterStatus.descriptionStatus
        )
    }

    fun toAdapterState(state: AdapterInitializationState): MediationAdapterStatus.AdapterState {
        return when (state) {
            // Every state other than READY maps to NOT_READY, so the public enum has only two
            // values.
            AdapterInitializationState.READY -> MediationAdapterStatus.AdapterState.READY
            else -> MediationAdapterStatus.AdapterState.NOT_READY
        }
    }
}
