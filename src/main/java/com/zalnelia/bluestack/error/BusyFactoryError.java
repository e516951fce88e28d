/*
 * Ad error with a fixed "factory is busy" message and the BUSY_FACTORY_ERROR code.
 */
package com.zalnelia.bluestack.error;

public class BusyFactoryError extends AdError {

    public BusyFactoryError() {
        super("Factory is busy");
    }

    @Override
    public int getErrorCode() {
        return BUSY_FACTORY_ERROR;
    }
}
