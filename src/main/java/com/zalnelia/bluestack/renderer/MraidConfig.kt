package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.sdk.perf.util.PlacementType

/**
 * Holds only the placement type, as an PlacementType value.
 */
data class MraidConfig(val placementType: PlacementType)
