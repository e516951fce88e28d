// Stand-in for the BidMachine SDK (ad service): an error; no fill is code 103.
package io.bidmachine.utils;

public final class BMError {
    public static final BMError NoFill = new BMError(103, "No fill");
    public static final BMError NotLoaded = new BMError(107, "The ad is not loaded");

    private final int code;
    private final String message;

    public BMError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
