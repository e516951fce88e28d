/*
 * Ad error that takes its message from the caller and reports the BLOCKED_BY_GDPR code.
 */
package com.zalnelia.bluestack.error;

public class BlockedByGDPRError extends AdError {

    public BlockedByGDPRError(String message) {
        super(message);
    }

    @Override
    public int getErrorCode() {
        return BLOCKED_BY_GDPR;
    }
}
