/*
 * Holds one event whose type defaults to "metrics" and whose timestamp defaults to j1_2.b() as
 * text, taken when each instance is built.
 */
package io.didomi.sdk.apiEvents

import androidx.annotation.Keep
import io.didomi.sdk.g_2
import io.didomi.sdk.j1_2
import io.didomi.sdk.l8_2

@Keep
internal data class MetricsApiEvent(
    val type: String = "metrics",
    val timestamp: String = j1_2.b().toString(),
    override val rate: Float,
    @Transient
    override val uuidSampleChars: Int = 5,
    override val user: User,
    val source: Source,
    override val parameters: l8_2?
) : g_2
