package com.zalnelia.bluestack.error;

public class SDKUninitializedError extends AdError {

    /**
     * Constructor
     *
     */
    public SDKUninitializedError() {
        // Fixed message that callers cannot supply; the code is always SDK_UNINITIALIZED_ERROR
        // (2).
        super("SDK is not initialized");
    }

    /**
     * Returns the code of this error.
     *
     * @return an integer representing the cured error.
     */
    @Override
    public int getErrorCode() {
        return SDK_UNINITIALIZED_ERROR;
    }
}
