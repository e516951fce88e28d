/*
 * Immutable holder for one HTTP reply's status code, body and a single requested header value, all
 * set once in the constructor.
 */
package com.zalnelia.bluestack.util;

/**
 * Status, body and the one header value that the caller of HttpHelper asked for.
 */
public class HttpResponse {
    private final int statusCode;
    private final String body;
    private final String headerValue;

    public HttpResponse(int statusCode, String body, String headerValue) {
        this.statusCode = statusCode;
        this.body = body;
        this.headerValue = headerValue;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public String getHeaderValue() {
        return headerValue;
    }

    @Override
    public String toString() {
        // The whole body is included, so the text can be as long as the response.
        return "HttpResponse{statusCode=" + statusCode + ", headerValue=" + headerValue + ", body=" + body + "}";
    }
}
