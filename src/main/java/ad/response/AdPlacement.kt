/*
 * Identifies where an ad is requested by site, page and format ids plus an optional keyword, and
 * also carries mutable request-time data. Equality and hashing use only the four constructor
 * values, so the attached ads, extras, slot id and extra parameters never affect comparisons.
 * Kotlin code outside the module cannot call the internal constructor and uses the companion's
 * ready-made placements instead.
 */
package ad.response

import placement.PlacementAd
import placement.PlacementExtra

class AdPlacement internal constructor(

    @get:JvmName("getSiteId")
    @get:JvmSynthetic

    val siteId: Long,

    @get:JvmName("getPageId")
    @get:JvmSynthetic

    val pageId: Long,

    @get:JvmName("getFormatId")
    @get:JvmSynthetic

    val formatId: Long,

    @get:JvmName("getKeywordTargeting")
    @get:JvmSynthetic

    val keywordTargeting: String? = null,
) {
    /**
     * These vars are left out of equals and hashCode, so changing them after a placement has been
     * used as a hash key does not change its hash.
     */
    @get:JvmName("getAds")
    @get:JvmSynthetic
    internal var ads: List<PlacementAd>? = null

    @get:JvmName("getExtras")
    @get:JvmSynthetic
    internal var extras: List<PlacementExtra>? = null

    /**
     * Unlike the other vars, this one also fixes the setter's JVM name, setAdSlotId.
     */
    @get:JvmName("getAdSlotId")
    @get:JvmSynthetic
    @set:JvmName("setAdSlotId")
    internal var adSlotId: String? = null

    @get:JvmName("getExtraParameters")
    @get:JvmSynthetic
    internal var extraParameters: Map<String, Any>? = null

    /**
     * Two placements with the same ids and keyword are equal even if their ads or extras differ. A
     * null keyword equals only another null keyword.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdPlacement) return false

        if (siteId != other.siteId) return false
        if (pageId != other.pageId) return false
        if (formatId != other.formatId) return false
        if (keywordTargeting != other.keywordTargeting) return false

        return true
    }

    /**
     * Hashes exactly the fields that equals compares, which keeps the equals and hashCode
     * contract; a null keyword contributes 0.
     */
    override fun hashCode(): Int {
        var result = siteId.hashCode()
        result = 31 * result + pageId.hashCode()
        result = 31 * result + formatId.hashCode()
        result = 31 * result + (keywordTargeting?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SASAdPlacement(siteId=$siteId, pageId=$pageId, formatId=$formatId, keywordTargeting=$keywordTargeting)"
    }

    companion object {

        /**
         * Several constants share site, page and format ids and differ only in keyword, such as
         * BANNER and BANNER_PARALLAX_HTML, so equals still tells them apart.
         */
        @JvmStatic
        val BANNER = AdPlacement(104808, 663262, 15140, "sdk8")

        @JvmStatic
        val BANNER_EXPAND = AdPlacement(104808, 795113, 15140, "expandbanner")

        @JvmStatic
        val BANNER_NO_KEYWORD = AdPlacement(104808, 663530, 15140)

        @JvmStatic
        val BANNER_PARALLAX_HTML = AdPlacement(104808, 663262, 15140, "sdk8-parallax-html")

        @JvmStatic
        val BANNER_PARALLAX_VIDEO = AdPlacement(104808, 663262, 15140, "sdk8-parallax-video")

        @JvmStatic
        val INTERSTITIAL = AdPlacement(104808, 663264, 12167, "sdk8")

        @JvmStatic
        val INTERSTITIAL_NO_KEYWORD = AdPlacement(104808, 977590, 12167)

        @JvmStatic
        val NATIVE_ICON = AdPlacement(35176, 543186, 86274, "sdk8-icon")

        @JvmStatic
        val NATIVE_ICON_AND_COVER = AdPlacement(35176, 543186, 86274, "sdk8-icon-and-cover")

        /**
         * Banner Ad Placement for in-app bidding
         */

        @JvmStatic
        val BANNER_INAPP_BIDDING = AdPlacement(104808, 1160279, 85867, "banner-inapp-bidding")

        /**
         * Interstitial Ad Placement for in-app bidding
         */

        @JvmStatic
        val INTERSTITIAL_INAPP_BIDDING = AdPlacement(104808, 1160279, 85867, "interstitial-inapp-bidding")
    }
}
