package com.zalnelia.bluestack.bidding;

import androidx.annotation.Keep;

/**
 * Full screen In-App Bidding ads.
 */
@SuppressWarnings("unused")
@Keep
public interface FullScreenPresentableBiddingAd {

    /**
     * Show the full-screen ad.
     */
    void show();

    /**
     * Get the full-screen presentate ad object listener.
     *
     * @return the full-screen ad listener.
     */
    FullScreenBiddingAdListener getFullScreenListener();

    /**
     * Set the corresponding callback interface belonging to the
     * create rewarded ad from a bid request.
     *
     * @param fullScreenAdListener the listener object.
     */
    void setFullScreenListener(FullScreenBiddingAdListener fullScreenAdListener);

}
