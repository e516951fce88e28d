/*
 * Converts an SDK-side VastResource by copying its URL and dimensions. The optional resource kind
 * and creative type are mapped through their enum converters, and a null one stays null.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.VastResource

class VastResourceConverter {
    fun convert(input: com.zalnelia.bluestack.sdk.perf.vast.util.VastResource): VastResource {
        return VastResource(
            input.url,
            input.type?.let { ResourceKindConverter().convert(it) },
            input.creativeType?.let { ResourceTypeConverter().convert(it) },
            input.width,
            input.height
        )
    }
}
