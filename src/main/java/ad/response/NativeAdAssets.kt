/*
 * Holds the optional text, rating and image assets of a native ad, and every field defaults to
 * null.
 */
package ad.response

import android.view.View

data class NativeAdAssets(
	val title: String? = null,
	val body: String? = null,
	val callToAction: String? = null,
	val advertiser: String? = null,
	val rating: Double? = null,
	val iconImage: ViewAsset? = null,
	val mainView: ViewAsset? = null
) {
	override fun toString(): String {
		return "SASNativeAdAssets(title=$title, body=$body, callToAction=$callToAction, advertiser=$advertiser, rating=$rating, iconImage=$iconImage, mainView=$mainView)"
	}

	/**
	 * An image asset is given as a view, a url or both, with an optional width and height.
	 */
	data class ViewAsset(val view: View?, val url: String?, val width: Int?, val height: Int?)
}
