/*
 * Copies the tracking and click fields shared by every ad format from an AdResponse into an
 * immutable SASBaseAd, built through its companion factory.
 */
package ad.response

import sas.video.SasVideoTrackingEvent
import viewability.ViewabilityTrackingEvent

/**
 * Holds the properties every ad type has.
 */

data class SASBaseAd(
    val formatType: AdFormat,
    val impressionPixelUrls: List<String>,
    val adLoadedPixelUrls: List<String>?,
    val clickPixelUrls: List<String>?,
    val clickThroughUrl: String?,
    val viewabilityTrackingEvents: List<ViewabilityTrackingEvent>?,
    val videoTrackingEvents: List<SasVideoTrackingEvent>?
) {
    /**
     * A factory to create new [SASBaseAd] instances.
     */
    companion object Factory {
        /**
         * A missing impression pixel list becomes an empty list, so callers can iterate it without
         * a null check; the other optional lists and the click-through URL keep their nulls.
         */
        fun create(ad: AdResponse) = SASBaseAd(
            formatType = ad.formatType,
            impressionPixelUrls = ad.impressionPixelUrls.orEmpty(),
            adLoadedPixelUrls = ad.adLoadedPixelUrls,
            clickPixelUrls = ad.clickPixelUrls,
            clickThroughUrl = ad.clickThroughUrl,
            viewabilityTrackingEvents = ad.viewabilityTrackingEvents,
            videoTrackingEvents = ad.videoTrackingEvents
        )
    }
}
