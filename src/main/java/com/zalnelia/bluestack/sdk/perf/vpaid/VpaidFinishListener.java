/*
 * Receives the single signal that a VPAID ad has ended.
 */
package com.zalnelia.bluestack.sdk.perf.vpaid;

public interface VpaidFinishListener {
    void onFinished();
}
