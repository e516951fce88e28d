/*
 * Adds a string ad id to the base holder's response, placement type and optional header, passing
 * those three straight to the base constructor.
 */
package com.zalnelia.bluestack.sdk.perf

import com.zalnelia.bluestack.renderer.AppOpenAdHeader
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.PlacementType

class AdIdHolder(adResponse: RequestAdResponse, placementType: PlacementType, val adId: String, renderer: AppOpenAdHeader?) : BaseAdHolder(adResponse, placementType, renderer)
