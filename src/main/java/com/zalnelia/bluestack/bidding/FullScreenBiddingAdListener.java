package com.zalnelia.bluestack.bidding;

import androidx.annotation.Keep;

/**
 * Full screen callbacks.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
@Keep
public interface FullScreenBiddingAdListener {

    /**
     * Called when a full-screen ad is displayed successfully and it's now opened and rendered.
     *
     * @param fullScreenPresentableAd a FullScreenPresentableBiddingAd that has been displayed.
     */
    void onAdDisplayed(FullScreenPresentableBiddingAd fullScreenPresentableAd);

    /**
     * Called when an full-screen ad fails to display on the given screen.
     *
     * @param fullScreenPresentableAd a FullScreenPresentableBiddingAd that failed to be displayed.
     * @param exception               with details.
     */
    void onAdFailedToDisplay(FullScreenPresentableBiddingAd fullScreenPresentableAd,
                             Exception exception);

    /**
     * Called when a full-screen ad is dismissed and the ad screen is closed.
     *
     * @param fullScreenPresentableAd a FullScreenPresentableBiddingAd that has been dismissed.
     */
    void onAdDismissed(FullScreenPresentableBiddingAd fullScreenPresentableAd);

}
