/*
 * Ad error for an unknown placement id; the ad loader raises it when the config has no such
 * placement.
 */
package com.zalnelia.bluestack.error;

public class WrongPlacementIdError extends AdError {

    public WrongPlacementIdError() {
        super("Wrong placement id");
    }

    @Override
    public int getErrorCode() {
        return WRONG_PLACEMENT_ERROR;
    }
}
