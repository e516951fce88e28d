package com.zalnelia.bluestack.sdk.perf.listener;

/**
 * Adds display and dismissal events to the base ad callbacks for interstitial placements.
 */
public interface InterstitialAdListener extends AdListener{
    /**
     * OnInterstitialDisplayed is called when the interstitial was displayed
     *
     * @param ad is the instance of the interstitial being shown
     */
    public void onInterstitialDisplayed(Ad ad);

    /**
     * OnInterstitialDismissed is called when the interstitial has been dismissed from the
     * screen
     *
     * @param ad is the instance of the interstitial being dismissed
     */
    public void onInterstitialDismissed(Ad ad);
}
