/*
 * Common base for ad holders that keeps the fetched response, its placement type and a nullable
 * app-open header as read-only properties.
 */
package com.zalnelia.bluestack.sdk.perf

import com.zalnelia.bluestack.renderer.AppOpenAdHeader
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.PlacementType

abstract class BaseAdHolder(val adResponse: RequestAdResponse, val placementType: PlacementType, val renderer: AppOpenAdHeader?)
