/*
 * Ad error for an interstitial not ready to show; it reports the generic UNDEFINED_ERROR code.
 */
package com.zalnelia.bluestack.error;

public class NotShownInterstitialError extends AdError {

    public NotShownInterstitialError() {
        super("Interstitial not ready to be shown");
    }

    @Override
    public int getErrorCode() {
        return UNDEFINED_ERROR;
    }
}
