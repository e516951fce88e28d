package bidding

import ad.response.AdFormat

/**
 * Format type
 */
enum class FormatType {
    /** Banner ad format */
    BANNER,

    /** Interstitial ad format */
    INTERSTITIAL,

    /** Unknown/Unsupported ad format */
    UNKNOWN;

    /**
     * UNKNOWN and any other value fall to the else branch and become AdFormat.UNKNOWN.
     */
    internal fun toAdFormat(): AdFormat = when (this) {
        BANNER -> AdFormat.BANNER
        INTERSTITIAL -> AdFormat.INTERSTITIAL
        else -> AdFormat.UNKNOWN
    }
}
