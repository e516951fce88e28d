package com.zalnelia.bluestack.bidding;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Callbacks when a bid request is finished.
 */
@SuppressWarnings("unused")
@Keep
public interface BidListener {

    /**
     * Called when a bid request has a winner.
     *
     * @param bidResponse is the bid response object.
     * @param biddingAd   is the BiddingAd object matching the got bid.
     */
    void onSuccess(@NonNull BidResponse bidResponse, @NonNull BiddingAd biddingAd);

    /**
     * Called when a bid request fail.
     *
     * @param exception is the exception object.
     */
    void onFailure(@NonNull Exception exception);

}
