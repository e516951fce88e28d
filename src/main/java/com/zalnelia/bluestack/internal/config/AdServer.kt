/*
 * Ad server entry of the configuration, read with kotlinx.serialization; its header bidders come
 * from the JSON key hb.
 */
package com.zalnelia.bluestack.internal.config

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class AdServer(
    val name: String,
    val priority: Int,
    val adapter: String,
    val params: Map<String, String> = mapOf(),
    @SerialName("hb")
    val headerBidderConfigs: List<HeaderBidderConfig> = listOf()
) {

    // Configured timeout is in seconds; result is in milliseconds with a fixed margin, or a default.
    val timeOut: Int
        get() {
            val timeout = params["timeout"] ?: ""
            var value = try {
                timeout.toInt() * 1000
            } catch (nfe: NumberFormatException) {
                -1
            }
            // A missing, non-numeric, zero or negative value falls back to 1750 ms; for example
            // "2" gives 2000 + 750 = 2750.
            if (value <= 0) {
                value = 1750
            } else {
                value += 750
            }
            return value
        }
}
