package com.zalnelia.bluestack.sdk.perf.listener;

/**
 * Ad represents an advertisement that can be placed in an application.
 */
public interface Ad {

    /**
     * LoadAd attempts to load the ad.
     */
    void loadAd();

    /**
     * Destroy releases the resources held by the ad.
     */
    void destroy();
}
