package vastparser

import verification.AdVerification

/** An inline VAST ad, with what its wrappers added: pixels, its linear creatives, verifications. */
class VastAdInline(
    val linearCreatives: List<LinearCreative>,
    val impressionUrls: List<String>,
    val errorUrls: List<String>,
    val adVerification: List<AdVerification>,
    val viewabilityEvents: List<TrackingNode>,
)

/** A VAST tracking entry: the event it is sent for and its URL. */
class TrackingNode(val eventName: String, val eventUrl: String)

/** A linear (video) creative of a VAST ad. */
class LinearCreative(
    val skipOffset: String?,
    val mediaFile: MediaFile?,
    val clickUrls: List<String>?,
    val clickThroughUrl: String?,
    val adParameters: String?,
    val trackingEventList: List<TrackingNode>,
) {
    class MediaFile(val url: String?, val width: Int, val height: Int)
}
