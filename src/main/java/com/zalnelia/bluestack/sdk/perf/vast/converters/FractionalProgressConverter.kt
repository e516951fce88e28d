/*
 * Copies an SDK-side fractional progress point, its tracking URL and fraction value, into the
 * renderer's FractionalProgress type.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.FractionalProgress

class FractionalProgressConverter {
    fun convert(input: com.zalnelia.bluestack.sdk.perf.vast.util.FractionalProgress): FractionalProgress {
        return FractionalProgress(input.trackingUrl, input.fraction)
    }
}
