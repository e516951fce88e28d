/*
 * Serializable header bidder entry; priority and params default to 0 and an empty map when absent.
 */
package com.zalnelia.bluestack.internal.config

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class HeaderBidderConfig(
    val name: String,
    val priority: Int = 0,
    val adapter: String,
    val params: Map<String, String> = mapOf()
)
