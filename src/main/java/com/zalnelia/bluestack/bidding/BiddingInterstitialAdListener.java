package com.zalnelia.bluestack.bidding;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Interstitial In-App Bidding callbacks related to the corresponding ad type.
 */
@SuppressWarnings("unused")
@Keep
public interface BiddingInterstitialAdListener {

    /**
     * Called when an ad may now be displayed, meaning it is ready for display.
     *
     * @param ad the BiddingInterstitialAd that has been loaded.
     */
    void onAdLoaded(@NonNull BiddingInterstitialAd ad);

    /**
     * Called when an ad failed to load.
     *
     * @param ad        the BiddingInterstitialAd that has been loaded.
     * @param exception with more details.
     */
    void onAdFailedToLoad(@NonNull BiddingInterstitialAd ad,
                          @Nullable Exception exception);


    /**
     * Called when the interstitial ad has been clicked and it's expected to open an external
     * browser or app in response.
     *
     * @param ad the BiddingInterstitialAd that has been clicked.
     */
    void onAdClicked(@NonNull BiddingInterstitialAd ad);

}
