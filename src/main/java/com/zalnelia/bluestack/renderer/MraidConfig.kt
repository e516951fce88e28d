package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.sdk.perf.util.AdFormat3

/**
 * Holds only the placement type, as an AdFormat3 value.
 */
data class MraidConfig(val placementType: AdFormat3)
