package com.zalnelia.bluestack.sdk.perf.vpaid;

/**
 * Hears what the VPAID player page does.
 */
public interface VpaidEventListener {
    void onUrlClicked(String url);
}
