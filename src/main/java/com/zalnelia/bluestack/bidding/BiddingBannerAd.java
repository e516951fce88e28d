package com.zalnelia.bluestack.bidding;

import android.view.View;

import androidx.annotation.Keep;

/**
 * Banner In-App Bidding callbacks related to the corresponding ad type.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
@Keep
public interface BiddingBannerAd extends BiddingAd {

    /**
     * Get the bid generated ad.
     *
     * @return the banner ad view.
     */
    View getBannerView();

    /**
     * Get the listener callbacks for this ad when it is generated from a bid request.
     *
     * @return the corresponding Banner listeners.
     */
    BiddingBannerAdListener getBannerAdListener();

    /**
     * Set the listener callbacks for this ad when it is generated from a bid request.
     *
     * @param biddingBannerAdListener the corresponding Banner listeners.
     */
    void setBannerAdListener(BiddingBannerAdListener biddingBannerAdListener);

}
