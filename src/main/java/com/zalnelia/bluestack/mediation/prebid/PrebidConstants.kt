/*
 * Holds the minimum height that the Prebid mediation code allows for video ads.
 */
package com.zalnelia.bluestack.mediation.prebid

object PrebidConstants {
    const val MIN_VIDEO_AD_HEIGHT = 150
}
