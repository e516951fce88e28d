/*
 * Adds an ExtendedRenderListener to the base holder's response and placement type. The header
 * defaults to null, so callers that have no app-open header may leave it out.
 */
package com.zalnelia.bluestack.sdk.perf

import com.zalnelia.bluestack.renderer.AppOpenAdHeader
import com.zalnelia.bluestack.renderer.ExtendedRenderListener
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.PlacementType

class AdListenerHolder(adResponse: RequestAdResponse, placementType: PlacementType, val adCreativeEventListener: ExtendedRenderListener, renderer: AppOpenAdHeader? = null) : BaseAdHolder(adResponse, placementType, renderer)
