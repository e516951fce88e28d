/*
 * Builds an SASHtmlAd from an AdResponse, keeping the HTML creative or script URL with its
 * tracking script, portrait size and impression-in-markup flag.
 */
package ad.response

import exception.InvalidAdException

/**
 * Represents an ad with html creative.
 */

data class SASHtmlAd(
    val htmlContent: String?,
    val scriptUrl: String?,
    val trackingScript: String?,
    val width: Int?,
    val height: Int?,
    val isImpressionPixelInAdMarkup: Boolean
) {
    /**
     * A factory to create new [SASHtmlAd] instances.
     */
    companion object Factory {
        @Throws(InvalidAdException::class)
        fun create(ad: AdResponse): SASHtmlAd {
            // Only one of the two needs content, so empty HTML with a non-empty script URL still
            // passes.
            if (ad.htmlContent.isNullOrEmpty() && ad.scriptUrl.isNullOrEmpty()) {
                throw InvalidAdException("Both html content and scriptUrl are null or empty")
            }

            // Width and height come only from the portrait dimensions, and a missing
            // impression-in-markup flag counts as false.
            return SASHtmlAd(
                htmlContent = ad.htmlContent,
                scriptUrl = ad.scriptUrl,
                trackingScript = ad.trackingScript,
                width = ad.portraitWidth,
                height = ad.portraitHeight,
                isImpressionPixelInAdMarkup = ad.isImpressionPixelInAdMarkup ?: false
            )
        }
    }
}
