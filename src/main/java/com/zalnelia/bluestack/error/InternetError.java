/*
 * Ad error for a missing internet connection, with a fixed message and the NO_INTERNET_ERROR code.
 */
package com.zalnelia.bluestack.error;

public class InternetError extends AdError {

    public InternetError() {
        super("No internet connection");
    }

    @Override
    public int getErrorCode() {
        return NO_INTERNET_ERROR;
    }
}
