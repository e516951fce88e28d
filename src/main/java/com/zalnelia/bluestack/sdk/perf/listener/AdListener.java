package com.zalnelia.bluestack.sdk.perf.listener;

/**
 * Callback contract for ad lifecycle events. InterstitialAdLayout passes null wherever an Ad is
 * expected, so implementations must not depend on that argument there.
 */
public interface AdListener {
    /**
     * OnAdLoaded is called  when an ad is loaded and ready to
     * be displayed
     *
     * @param ad is the instance of the Ad
     */
    void onAdLoaded(Ad ad);

    /**
     * OnAdShown is called when the ad is shown
     */
    void onAdShown();

    /**
     * onAdShownVpaid is called when a VPAID ad is shown
     */
    void onAdShownVpaid();

    /**
     * OnAdCompleted is called when the ad has completed
     *
     * @param ad is the instance of the Ad that has been completed
     */
    void notfiyAdCompleted(Ad ad);

    /**
     * *OnAdClicked* is called when the user has clicked on the ad on your application.
     *
     * @param ad is the instance of the Ad that has been created
     */
    void onAdClicked(Ad ad);

    /**
     * onError is called when the Ad has failed to load due to exception or error
     *
     * @param ad        is the instance of the Ad
     * @param exception is the object of the exception that was received
     */
    void onError(Ad ad, Exception exception);
}
