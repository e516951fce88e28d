/*
 * Callbacks a banner view sends on load, with its preferred height in dp, and on failures,
 * refreshes, clicks and resizes.
 */
package com.zalnelia.bluestack.banner;

import com.zalnelia.bluestack.util.Size;

public interface BannerViewListener {
    void onAdLoad(int preferredHeightDP);

    void onAdFailToLoad(Exception exception);

    void onAdFailToRefresh(Exception exception);

    void onAdRefresh();

    void onAdClick();

    void onResize(Size size);
}
