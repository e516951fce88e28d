package com.zalnelia.bluestack.bidding;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Banner In-App Bidding callbacks related to the corresponding ad type.
 */
@SuppressWarnings("unused")
@Keep
public interface BiddingBannerAdListener {

    /**
     * Called when an ad may now be displayed, meaning it is ready for display.
     *
     * @param ad the BiddingBannerAd that has been loaded.
     */
    void onAdLoad(@NonNull BiddingBannerAd ad);

    /**
     * Called when an ad failed to load.
     *
     * @param ad        the BiddingBannerAd that has been loaded.
     * @param exception with more details.
     */
    void onAdFailToLoad(@NonNull BiddingBannerAd ad, @NonNull Exception exception);

    /**
     * Called when the user taps on this ad, opening an external browser or app in response.
     *
     * @param ad the BiddingBannerAd that has been clicked on.
     */
    void onAdClick(@NonNull BiddingBannerAd ad);

}
