package bidding

import ad.response.AdPlacement
import ad.response.AdsResponse

/**
 * Internal model containing information about placement and bid result
 */
class BiddingResult(
    val adPlacement: AdPlacement,
    val price: BidPrice,
    val formatType: FormatType,
    val adResponse: AdsResponse,
    val timestamp: Long
) {
    /**
     * The only mutable field; every new result starts unconsumed.
     */
    var consumed: Boolean = false
}
