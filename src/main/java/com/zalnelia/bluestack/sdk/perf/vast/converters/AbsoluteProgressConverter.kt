/*
 * Copies an SDK-side absolute progress point, its tracking URL and millisecond value, into the
 * renderer's AbsoluteProgress type.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.AbsoluteProgress

class AbsoluteProgressConverter {
    fun convert(input: com.zalnelia.bluestack.sdk.perf.vast.util.AbsoluteProgress): AbsoluteProgress {
        return AbsoluteProgress(input.trackingUrl, input.millis)
    }
}
