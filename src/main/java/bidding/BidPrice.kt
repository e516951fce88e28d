package bidding

/**
 * Encapsulates pricing information of biddable ad
 *
 * @property cpm price per 1000 impressions
 * @property currency currency in which `cpm` value is expressed
 */
class BidPrice(@get:JvmName("getAmount") val cpm: Double, val currency: Currency2) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BidPrice) return false

        // compareTo orders doubles totally, so NaN equals NaN and 0.0 differs from -0.0,
        // consistently with hashCode.
        if (cpm.compareTo(other.cpm) != 0) return false
        if (currency != other.currency) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cpm.hashCode()
        result = 31 * result + currency.hashCode()
        return result
    }

    override fun toString(): String {
        return "SASBiddingAdPrice(cpm=$cpm, currency=$currency)"
    }
}
