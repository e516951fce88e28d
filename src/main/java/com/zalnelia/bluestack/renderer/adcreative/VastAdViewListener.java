package com.zalnelia.bluestack.renderer.adcreative;

public interface VastAdViewListener {
    /**
     * Completion and skipping are separate callbacks, so a handler can tell them apart.
     */
    void onCompleted();

    void onError(Exception exc);

    void onSkipped();

    void onAdClicked();

    void onAdShown();
}
