/*
 * Wraps per-adapter statuses keyed by adapter name; the map is empty by default.
 */
package com.zalnelia.bluestack.initialization

class SDKInitializationStatus(
    val mediationAdapterStatusMap: Map<String, MediationAdapterStatus> = mapOf()
)
