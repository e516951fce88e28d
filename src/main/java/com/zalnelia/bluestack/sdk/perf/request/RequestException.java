/*
 * Checked exception the request code throws to report a failed ad request, with an optional cause.
 */
package com.zalnelia.bluestack.sdk.perf.request;

public class RequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
