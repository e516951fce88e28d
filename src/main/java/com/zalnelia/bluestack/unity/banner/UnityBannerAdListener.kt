package com.zalnelia.bluestack.unity.banner

import com.zalnelia.bluestack.unity.UnityBlueStackError

/**
 * Callbacks from UnityBannerAd to Unity. Sizes are in dp. Display and hide fire even when no
 * container exists. Load reports a resolved width, never -1.
 */
interface UnityBannerAdListener {

    /**
     * Notifies the Unity application that the banner is being displayed.
     */
    fun onBannerDisplay()

    /**
     * Notifies the Unity application that the banner is being hidden.
     */
    fun onBannerHide()

    /**
     * Notifies the Unity application that the banner has been refreshed with a new ad.
     */
    fun onBannerDidRefresh()

    /**
     * Called when a bannerView refresh has failed.
     * @param error Blue Stack Error
     */
    fun onBannerDidFailToRefresh(error: UnityBlueStackError)

    /**
     * Message from onAdFailToLoad().
     * @param error Blue Stack Error
     */
    fun onBannerDidFailed(error: UnityBlueStackError)

    /**
     * Notifies the Unity application that the banner has been successfully loaded.
     * @param width of the banner view
     * @param height of the banner view
     */
    fun onBannerDidLoad(width: Int, height: Int)

    /**
     * Notifies the Unity application that the user clicked on a banner ad.
     */
    fun onAdClicked()

    /**
     * Notifies the Unity application that the banner has been resized.
     * @param width of the banner view
     * @param height of the banner view
     */
    fun onBannerResize(width: Int, height: Int)
}
