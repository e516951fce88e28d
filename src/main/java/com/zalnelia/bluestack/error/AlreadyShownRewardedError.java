/*
 * Ad error that carries a fixed message saying a rewarded video was already shown.
 */
package com.zalnelia.bluestack.error;

public class AlreadyShownRewardedError extends AdError {

    public AlreadyShownRewardedError() {
        super("Rewarded video already shown");
    }

    @Override
    public int getErrorCode() {
        return INTERSTITIAL_ALREADY_SHOWN_ERROR;
    }
}
