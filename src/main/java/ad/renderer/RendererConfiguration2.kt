package ad.renderer

import config.SdkConfig

/**
 * How a renderer shows its ad: the placement it fills, and what a click on the creative does with
 * the URL it leads to.
 */
class RendererConfiguration2(val placementType: SdkConfig.PlacementType, val onClick: (String) -> Unit)
