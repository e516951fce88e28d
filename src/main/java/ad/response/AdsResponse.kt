/*
 * Wraps the ads returned for one request together with an optional no-ad URL, and bases equality
 * on both values.
 */
package ad.response

class AdsResponse(
    @JvmSynthetic val ads: List<AdResponse>,
    @JvmSynthetic val noAdUrl: String?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdsResponse) return false

        // List equality is order-sensitive, so the same ads in a different order compare as
        // unequal.
        if (ads != other.ads) return false
        if (noAdUrl != other.noAdUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ads.hashCode()
        result = 31 * result + (noAdUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SASAdResponse(ads=$ads, noAdUrl=$noAdUrl)"
    }
}
