/*
 * Holds the placement id, ad type and optional extra parameters for one bid request.
 */
package com.zalnelia.bluestack.bidding

import android.os.Bundle
import androidx.annotation.Keep

@Keep
data class BidRequest(
    val placementId: String,
    val adType: BiddingAdType,
    val params: Bundle? = null
)
