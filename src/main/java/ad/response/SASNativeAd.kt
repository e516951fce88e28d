/*
 * Reads native ad text, rating and icon and cover image fields from an AdResponse into an internal
 * SASNativeAd, then maps them into NativeAdAssets through toContent. create accepts only a
 * NATIVE_AD response, and toContent builds an image asset only when that image's URL is present.
 */
package ad.response

import errors.AdFormatException

/**
 * Represents an ad with a native format.
 */

internal data class SASNativeAd(
    val title: String?,
    val body: String?,
    val callToAction: String?,
    val advertiser: String?,
    val rating: Double?,
    val iconImageUrl: String?,
    val iconImageWidth: Int?,
    val iconImageHeight: Int?,
    val coverImageUrl: String?,
    val coverImageWidth: Int?,
    val coverImageHeight: Int?
) {

    /**
     * Converts this object to [NativeAdAssets].
     */
    fun toContent() = NativeAdAssets(
        title = title,
        body = body,
        callToAction = callToAction,
        advertiser = advertiser,
        rating = rating,

        iconImage = iconImageUrl?.let {
            // The icon asset exists only for a non-null URL, though its width and height may still
            // be null.
            NativeAdAssets.ViewAsset(
                null,
                url = it,
                width = iconImageWidth,
                height = iconImageHeight
            )
        },

        mainView = coverImageUrl?.let {
            // The cover image becomes the main view asset, again only when a cover URL is present.
            NativeAdAssets.ViewAsset(
                null,
                url = it,
                width = coverImageWidth,
                height = coverImageHeight
            )
        }
    )

    /**
     * A factory to create new [SASNativeAd] instances.
     */
    companion object Factory {
        @Throws(AdFormatException::class)
        fun create(ad: AdResponse): SASNativeAd {
            // Any other format throws AdFormatException naming both the expected and the received
            // format, before any field is read.
            if (ad.formatType != AdFormat.NATIVE_AD) {
                throw AdFormatException(AdFormat.NATIVE_AD.toString() + " format is expected but " + ad.formatType + " ad format was received")
            }

            // Fields are copied as they are with no defaults, so each one, rating and image sizes
            // included, may be null.
            return SASNativeAd(
                title = ad.nativeAdTitle,
                body = ad.nativeAdBody,
                callToAction = ad.nativeAdCallToAction,
                advertiser = ad.nativeAdAdvertiser,
                rating = ad.nativeAdRating,
                iconImageUrl = ad.nativeAdIconImageUrl,
                iconImageWidth = ad.nativeAdIconImageWidth,
                iconImageHeight = ad.nativeAdIconImageHeight,
                coverImageUrl = ad.nativeAdCoverImageUrl,
                coverImageWidth = ad.nativeAdCoverImageWidth,
                coverImageHeight = ad.nativeAdCoverImageHeight
            )
        }
    }
}
