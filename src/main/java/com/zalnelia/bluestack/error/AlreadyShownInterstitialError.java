/*
 * Ad error with a fixed message for an interstitial already shown; it reports
 * INTERSTITIAL_ALREADY_SHOWN_ERROR.
 */
package com.zalnelia.bluestack.error;

public class AlreadyShownInterstitialError extends AdError {

    public AlreadyShownInterstitialError() {
        super("Interstitial already shown");
    }

    @Override
    public int getErrorCode() {
        return INTERSTITIAL_ALREADY_SHOWN_ERROR;
    }
}
