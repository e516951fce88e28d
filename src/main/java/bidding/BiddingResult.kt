package bidding

import ad.response.AdPlacement
import ad.response.AdResponse

/**
 * Internal model containing information about placement and bid result
 */
internal class BiddingResult(
    val adPlacement: AdPlacement,
    val price: BidPrice,
    val formatType: FormatType,
    val adResponse: AdResponse,
    val timestamp: Long
) {
    /**
     * The only mutable field; every new result starts unconsumed.
     */
    var consumed: Boolean = false
}
