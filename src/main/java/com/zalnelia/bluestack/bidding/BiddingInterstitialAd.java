package com.zalnelia.bluestack.bidding;

import androidx.annotation.Keep;

/**
 * Interstitial In-App Bidding callbacks related to the corresponding ad type.
 */
@SuppressWarnings("unused")
@Keep
public interface BiddingInterstitialAd extends BiddingAd, FullScreenPresentableBiddingAd {

    /**
     * Show the interstitial ad created from the bid resulting object.
     */
    @Override
    void show();

    /**
     * Get the corresponding callback interface belonging to the
     * create Interstitial ad from a bid request.
     *
     * @return the listener object.
     */
    BiddingInterstitialAdListener getListener();

    /**
     * Set the corresponding callback interface belonging to the
     * create Interstitial ad from a bid request.
     *
     * @param biddingInterstitialAdListener the listener object.
     */
    void setListener(BiddingInterstitialAdListener biddingInterstitialAdListener);

}
