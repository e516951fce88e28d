package com.zalnelia.bluestack.bidding;

import androidx.annotation.Keep;

/**
 * Developers are responsible for implementing this interface to get access to
 * the bid request resulting winner bid object. Each bid request type must have
 * a Bidder's counterpart like BiddingInterstitialAd or BiddingBannerAd etc.
 */
@Keep
public interface BiddingAd {

    /**
     * Create a real ad object using via the given bid response.
     *
     * @param bidResponse is the bid response representing a winner bid of a bid request.
     */
    void loadAd(BidResponse bidResponse);

    /**
     * Dispose any used objects or references.
     *
     * The internal objects to destroy depend on the state of the bidding ad at the
     * time this method is called.
     */
    void destroy();

}
