package com.zalnelia.bluestack.bidding;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Rewarded In-App Bidding callbacks related to the corresponding ad type.
 */
@SuppressWarnings("unused")
@Keep
public interface BiddingRewardedAdListener {

    /**
     * Called when an ad may now be displayed, meaning it is ready for display.
     *
     * @param ad the BiddingRewardedAd that has been loaded.
     */
    void onAdLoaded(@NonNull BiddingRewardedAd ad);

    /**
     * Called when an ad failed to load.
     *
     * @param ad        the BiddingRewardedAd that has been loaded.
     * @param exception with more details.
     */
    void onAdFailedToLoad(@NonNull BiddingRewardedAd ad,
                          @Nullable Exception exception);


    /**
     * Called when the rewarded ad has been clicked and it's expected to open an external
     * browser or app in response.
     *
     * @param ad the BiddingRewardedAd that has been clicked.
     */
    void onAdClicked(@NonNull BiddingRewardedAd ad);

    /**
     * Called when the user has earned a reward from the rewarded ad.
     *
     * @param extra bundle saving extra data.
     */
    void onEarnedReward(@NonNull Bundle extra);

}
