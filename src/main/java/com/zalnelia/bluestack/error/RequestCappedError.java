/*
 * Ad error for a capped request; it takes its message from the caller and reports
 * CAPPED_REQUEST_ERROR.
 */
package com.zalnelia.bluestack.error;

public class RequestCappedError extends AdError {

    public RequestCappedError(String message) {
        super(message);
    }

    @Override
    public int getErrorCode() {
        return CAPPED_REQUEST_ERROR;
    }
}
