/*
 * Maps the SDK-side resource kind enum onto the renderer's, each constant to its namesake.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.VastResource

class ResourceKindConverter {
    fun convert(input: com.zalnelia.bluestack.sdk.perf.vast.util.VastResource.ResourceType): VastResource.ResourceType {
        // As a when expression this must be exhaustive, so adding a constant to the source enum
        // stops compilation until a branch is added here.
        return when (input) {
            com.zalnelia.bluestack.sdk.perf.vast.util.VastResource.ResourceType.STATIC_RESOURCE -> VastResource.ResourceType.STATIC_RESOURCE
        }
    }
}
