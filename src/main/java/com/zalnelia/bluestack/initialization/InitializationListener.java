/*
 * Callback contract through which an SDKInitializationStatus value reaches an implementer.
 */
package com.zalnelia.bluestack.initialization;

public interface InitializationListener {
    void onInitialized(SDKInitializationStatus sDKInitializationStatus);
}
