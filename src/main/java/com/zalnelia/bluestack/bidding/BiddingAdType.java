package com.zalnelia.bluestack.bidding;

import androidx.annotation.Keep;

/**
 * Supported In-App Bidding ad types
 */
@Keep
public enum BiddingAdType {

    /**
     * Banner type requires ad size property.
     */
    BANNER,

    /**
     * Interstitial type object.
     */
    INTERSTITIAL,

    /**
     * Reward video type only.
     */
    REWARDED,
}
