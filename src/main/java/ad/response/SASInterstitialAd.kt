/*
 * Turns an interstitial AdResponse into display settings, rejecting any other format and filling
 * missing values with defaults.
 */
package ad.response

import errors.AdFormatException

/**
 * Represents an ad with an interstitial format.
 */

data class SASInterstitialAd(
    val duration: Int,
    val shouldCloseOnClick: Boolean,
    val closeButtonAppearanceDelay: Int,
    val autoCloseWhenVideoEnds: Boolean,
    val isSkippable: Boolean
) {
    /**
     * A factory to create new [SASInterstitialAd] instances.
     */
    companion object Factory {
        fun create(ad: AdResponse): SASInterstitialAd {
            if (ad.formatType != AdFormat.INTERSTITIAL) {
                throw AdFormatException(AdFormat.INTERSTITIAL.toString() + " format is expected but " + ad.formatType + " ad format was received")
            }
            // A missing duration becomes -1, which, like zero, falls outside the clamping range
            // below.
            val duration = ad.interstitialDuration ?: -1
            val closeButtonAppearanceDelay = ad.closeButtonAppearanceDelay ?: 0
            // A positive duration shorter than the delay caps the delay: duration 5 with delay 8
            // gives 5, while duration -1 with delay 8 keeps 8. Any skip policy other than 1,
            // including null, makes the ad skippable.
            return SASInterstitialAd(
                duration = duration,
                closeButtonAppearanceDelay = if (duration in 1 until closeButtonAppearanceDelay) duration else closeButtonAppearanceDelay,
                shouldCloseOnClick = ad.closeOnClick ?: false,
                autoCloseWhenVideoEnds = ad.autoCloseWhenVideoEnds ?: false,
                isSkippable = ad.skipPolicy != 1
            )
        }
    }
}
