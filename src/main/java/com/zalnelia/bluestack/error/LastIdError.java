/*
 * Ad error for a placement whose request is already running; it reports LOCKED_PLACEMENT_ERROR.
 */
package com.zalnelia.bluestack.error;

public class LastIdError extends AdError {

    public LastIdError() {
        super("A request for this placement is already running");
    }

    @Override
    public int getErrorCode() {
        return LOCKED_PLACEMENT_ERROR;
    }
}
