// Stand-in for the Amazon publisher services SDK: a bid failure with its code and message.
package com.amazon.device.ads;

public class AdError {
    public enum ErrorCode { NO_FILL, NETWORK_ERROR }

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
