package com.zalnelia.bluestack.error;

public class NoAdError extends AdError {

    /**
     * Constructor
     *
     * @param message error description
     */
    public NoAdError(String message) {
        super(message);
    }

    /**
     * Returns the code of this error.
     *
     * @return an integer representing the cured error.
     */
    @Override
    public int getErrorCode() {
        return NO_AD_ERROR;
    }

    /**
     * The default message is "No Ad found"; getErrorCode still returns NO_AD_ERROR (7) whichever
     * constructor ran.
     */
    public NoAdError() {
        super("No Ad found");
    }
}
