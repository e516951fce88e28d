/*
 * Readiness of one mediation adapter, with an optional description that defaults to empty.
 */
package com.zalnelia.bluestack.initialization

data class MediationAdapterStatus(
    val name: String,
    val state: AdapterState,
    val description: String = ""
) {
    enum class AdapterState {
        READY,
        NOT_READY
    }
}
