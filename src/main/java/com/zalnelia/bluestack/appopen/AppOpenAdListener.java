package com.zalnelia.bluestack.appopen;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.zalnelia.bluestack.FullScreenAdListener;

/**
 * AppOpenAdListener MUST be implemented when using Open full screen ads.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
@Keep
public interface AppOpenAdListener extends FullScreenAdListener {
    /**
     * Called when an app open ad loaded event occurs,
     * meaning the ad is loaded and ready to be displayed.
     */
    void onAdLoaded();

    /**
     * Called when an app open ad failed to load.
     *
     * @param exception an Exception with more information about the error that occurs.
     */
    void onAdFailedToLoad(@Nullable Exception exception);

}
