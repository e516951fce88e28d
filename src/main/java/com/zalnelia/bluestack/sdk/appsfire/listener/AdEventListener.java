package com.zalnelia.bluestack.sdk.appsfire.listener;

/**
 * Callback for when an ad has been interacted with or closed.
 */
public interface AdEventListener {

    /**
     * Callback for when an ad is clicked.
     */
    void onAdClicked();

    /**
     * Callback for when an opened ad is closed.
     */
    void onAdClosed();

}
