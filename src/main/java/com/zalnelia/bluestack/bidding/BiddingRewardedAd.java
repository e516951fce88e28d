package com.zalnelia.bluestack.bidding;

import androidx.annotation.Keep;

/**
 * Rewarded In-App Bidding callbacks related to the corresponding ad type.
 */
@SuppressWarnings("unused")
@Keep
public interface BiddingRewardedAd extends BiddingAd, FullScreenPresentableBiddingAd {

    /**
     * Show the rewarded ad created from the bid resulting object.
     */
    @Override
    void show();

    /**
     * Get the corresponding callback interface belonging to the
     * create rewarded ad from a bid request.
     *
     * @return the listener object.
     */
    BiddingRewardedAdListener getListener();

}
