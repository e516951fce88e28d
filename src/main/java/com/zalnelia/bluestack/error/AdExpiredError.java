/*
 * Ad error for an expired ad; it takes its message from the caller and reports AD_EXPIRED.
 */
package com.zalnelia.bluestack.error;

public class AdExpiredError extends AdError {

    public AdExpiredError(String message) {
        super(message);
    }

    @Override
    public int getErrorCode() {
        return AD_EXPIRED;
    }
}
