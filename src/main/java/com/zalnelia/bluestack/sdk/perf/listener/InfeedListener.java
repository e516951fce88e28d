package com.zalnelia.bluestack.sdk.perf.listener;

/**
 * Callbacks for in-feed ads. Failures are split into onInfeedFailed for loading and onInfeedError
 * for errors raised later, and each carries the exception.
 */
public interface InfeedListener {
    /**
     * OnInfeedLoaded is called  when an ad is loaded and ready to
     * be displayed
     *
     * @param ad is the instance of the Ad
     */
    void onInfeedLoaded(Ad ad);

    /**
     * OnInfeedClicked is called  when an ad is clicked
     *
     * @param ad is the instance of the Ad
     */
    void onInfeedClicked(Ad ad);

    /**
     * OnInfeedFailed is called when an ad failed to load
     *
     * @param ad        is the instance of the Ad
     * @param exception is the error that has been encountered
     */
    void onInfeedFailed(Ad ad, Exception exception);

    /**
     * OnInfeedError is called when the ad has failed due to exception or error
     * @param ad        is the instance of the Ad
     * @param exception is the error that has been encountered
     */
    void onInfeedError(Ad ad, Exception exception);
}
