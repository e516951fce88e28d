package com.zalnelia.bluestack.sdk.perf.vpaid;

/**
 * Hears what the VPAID player page does.
 */
public interface VpaidEventListener {
    void onUrlClicked(String url);

    void onVideoStart();

    void onUserClose();

    void onCompleted();

    void onError();

    void onInProgress();

    void onStopped();

    void onPause();
}
