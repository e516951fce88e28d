package io.didomi.sdk.models

import androidx.annotation.Keep
import c5.c

/**
 * Both fields are nullable, so callers must handle an absent name or use.
 */
@Keep
internal data class DeviceStorageSdk(
    @c("name")
    val name: String?,
    @c("use")
    val use: String?
)
