/*
 * Ad error that takes its message from the caller and reports the ADAPTER_NOT_FOUND_ERROR code.
 */
package com.zalnelia.bluestack.error;

public class AdapterNotFoundError extends AdError {

    public AdapterNotFoundError(String message) {
        super(message);
    }

    @Override
    public int getErrorCode() {
        return ADAPTER_NOT_FOUND_ERROR;
    }
}
