/*
 * Describes how one adapter is set up: a serialized adapter name and JSON params, plus a
 * runtime-only map that typed getters read for partner info and privacy flags.
 */
package com.zalnelia.bluestack.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject

@Serializable
data class AdapterInitConfig(
    @SerialName("adapter")
    val name: String,
    val params: JsonObject,
    @Transient
    internal val localParams: Map<String, Any> = emptyMap()
) {
    val omPartnerName: String?
        get() = localParams["omidPartnerName"] as? String
    val omPartnerVersion: String?
        get() = localParams["omidPartnerVersion"] as? String
    /**
     * A missing key or a value that is not a Boolean reads as false.
     */
    val isAgeRestrictedUser: Boolean
        get() = localParams["isAgeRestrictedUser"] as? Boolean ?: false
    val isUserOptOut: Boolean
        get() = localParams["isUserOptOut"] as? Boolean ?: false
}
