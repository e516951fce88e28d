/*
 * Callbacks for VAST ad completion, errors, clicks on the ad or its companion, and display.
 */
package com.zalnelia.bluestack.renderer.adcreative;

public interface VastAdViewListener {
    void onCompleted();

    void onError(Exception exc);

    void onCompanionClicked();

    void onAdClicked();

    void onAdShown();
}
