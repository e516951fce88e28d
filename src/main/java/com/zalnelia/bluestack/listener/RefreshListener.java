/*
 * Reports that a refresh succeeded, or passes the exception when it failed.
 */
package com.zalnelia.bluestack.listener;

public interface RefreshListener {
    void onRefreshFailed(Exception exception);

    void onRefreshSucceed();
}
