/*
 * Maps the SDK-side creative type enum onto the renderer's, constant by constant.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.VastResource

class ResourceTypeConverter {
    fun convert(input: com.zalnelia.bluestack.sdk.perf.vast.util.VastResource.CreativeType): VastResource.CreativeType {
        // Exhaustive over the source enum, so a new source constant breaks compilation until it is
        // given a branch here.
        return when (input) {
            com.zalnelia.bluestack.sdk.perf.vast.util.VastResource.CreativeType.IMAGE -> VastResource.CreativeType.IMAGE
        }
    }
}
