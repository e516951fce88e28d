/*
 * Routes VPAID event names from the web ad to the matching HtmlAdRenderer handlers, passing the
 * JSON payload only to handlers that take it.
 */
package ad.renderer

internal suspend fun HtmlAdRenderer.processVpaidEvent(eventName: String?, jsonValue: String) {
    // Null or unknown names fall through with no effect. AdClickThru turns a blank payload into
    // null, so "  " gives null.
    when (eventName) {
        "AdLoaded" -> onAdLoaded()
        "AdStarted" -> {
            // Nothing to do
        }
        "AdVideoStart" -> onAdVideoStart()
        "AdVideoFirstQuartile" -> onAdVideoFirstQuartile()
        "AdVideoMidpoint" -> onAdVideoMidpoint()
        "AdVideoThirdQuartile" -> onAdVideoThirdQuartile()
        "AdVideoComplete" -> onAdVideoComplete()
        "AdImpression" -> onAdImpression()
        "AdClickThru" -> onAdClickThru(if (jsonValue.isBlank()) null else jsonValue)
        "AdError" -> onAdError(jsonValue)
        "AdPaused" -> onAdPaused()
        "AdPlaying" -> onAdPlaying()
        "AdDurationChange" -> onAdDurationChange(jsonValue)
        "AdVolumeChange" -> onAdVolumeChange(jsonValue)
        "AdSkipped" -> onAdSkipped()
        "sasCurrentTime" -> onSasCurrentTime(jsonValue)
    }
}
