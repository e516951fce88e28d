package com.zalnelia.bluestack.error;

/**
 * Reports TIME_OUT_ERROR (10) whichever constructor built it, so callers should tell errors apart
 * by code, not message text.
 */
public class TimeOutError extends AdError {

    /**
     * Constructor
     *
     * @param message error description
     */
    public TimeOutError(String message) {
        super(message);
    }

    /**
     * Returns the code of this error.
     *
     * @return an integer representing the cured error.
     */
    @Override
    public int getErrorCode() {
        return TIME_OUT_ERROR;
    }

    public TimeOutError() {
        super("No Ad found");
    }
}
