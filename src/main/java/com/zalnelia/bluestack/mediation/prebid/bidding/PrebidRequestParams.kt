/*
 * Bundle keys for bid request parameters; ConfigurationHandler reads frame size, stored request
 * id, request builder and display manager fields by them.
 */
package com.zalnelia.bluestack.mediation.prebid.bidding

object PrebidRequestParams {
    const val FRAME_HEIGHT = "frame_height"
    const val FRAME_WIDTH = "frame_width"
    const val STORED_REQUEST_ID = "stored_request_id"
    const val REQUEST_BUILDER = "request_builder"
    const val DISPLAY_MANAGER = "display_manager"
    const val DISPLAY_MANAGER_VERSION = "display_manager_version"
    const val IS_DEBUG_ENABLED = "is_debug_enabled"
    const val SHARE_GEO_LOCATION = "share_geo_location"
}
