/*
 * Builds a native video ad from an AdResponse. fromAd limits the blur, parses the background color
 * with a black fallback, and rejects responses with no video url or no portrait size. It then
 * copies the remaining fields across, using the parallax video size when present.
 */
package ad.response

import android.graphics.Color
import exception.InvalidAdException
import verification.AdVerification

data class NativeVideoAd(
	val videoUrl: String,
	val videoWidth: Int,
	val videoHeight: Int,
	val backgroundColor: Int,
	val blurRadius: Int?,
	val clickThroughUrl: String?,
	val adVerifications: List<AdVerification>?,
	val vastErrorPixelUrls: List<String>?,
	val vastMarkup: String?,
	val audioMode: AudioMode
) {
	override fun toString(): String {
		return "SASNativeVideoAd(videoUrl=$videoUrl, videoWidth=$videoWidth, videoHeight=$videoHeight, backgroundColor=$backgroundColor, blurRadius=$blurRadius, clickThroughUrl=$clickThroughUrl, adVerifications=$adVerifications, vastErrorPixelUrls=$vastErrorPixelUrls, vastMarkup=$vastMarkup, audioMode=$audioMode)"
	}

	companion object {
		@Throws(InvalidAdException::class)
		fun fromAd(ad: AdResponse): NativeVideoAd {
			// Non-positive radius disables the blur; larger values are capped at 25
			val blurRadius = ad.blurRadius?.takeIf { it > 0 }?.coerceAtMost(25)

			// The string gets a # prefix before parsing, so it must come without one: FF0000
			// parses as opaque red. A value that fails to parse becomes black, and so does a
			// missing value.
			val backgroundColor = ad.backgroundColor?.let { bgColor ->
				return@let try {
					Color.parseColor("#${bgColor}")
				} catch (e: Exception) {
					null
				}
			} ?: Color.BLACK

			val videoUrl = ad.videoUrl
			// isNullOrEmpty rejects an empty url as well as a null one.
			if (videoUrl.isNullOrEmpty()) throw InvalidAdException("Invalid native video ad: missing video url")
			// Both portrait dimensions are required because they are the fallback whenever the
			// parallax video size is missing.
			if (ad.portraitWidth == null || ad.portraitHeight == null) throw InvalidAdException("Invalid native video ad: missing creative size")

			return NativeVideoAd(
				videoUrl = videoUrl,
				videoWidth = ad.parallaxVideoWidth ?: ad.portraitWidth,
				videoHeight = ad.parallaxVideoHeight ?: ad.portraitHeight,
				backgroundColor = backgroundColor,
				blurRadius = blurRadius,
				clickThroughUrl = ad.clickThroughUrl,
				adVerifications = ad.adVerifications,
				vastErrorPixelUrls = ad.vastErrorPixelUrls,
				vastMarkup = ad.vastMarkup,
				audioMode = AudioMode.fromCode(ad.audioMode)
			)
		}
	}
}
