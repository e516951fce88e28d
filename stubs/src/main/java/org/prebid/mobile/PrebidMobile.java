// Stand-in for the Prebid Mobile SDK (ad service): keeps the account, status endpoint, server and
// settings it is given; initialising succeeds once an account and a server are set (no server is
// contacted); q() tells whether it is initialised.
package org.prebid.mobile;

import android.content.Context;

import adnetworkstub.AdNetworkStub;
import org.prebid.mobile.api.data.InitializationStatus;

public final class PrebidMobile {
    public enum LogLevel { DEBUG, INFO, WARN, ERROR }

    private static String accountId;
    private static String statusEndpoint;
    private static String serverUrl;
    private static boolean shareGeoLocation = true;
    private static boolean pbsDebug;
    private static LogLevel logLevel = LogLevel.ERROR;
    private static boolean initialized;

    private PrebidMobile() {
    }

    public static void setPrebidServerAccountId(String accountId) {
        PrebidMobile.accountId = accountId;
    }

    public static String getPrebidServerAccountId() {
        return accountId;
    }

    public static void setCustomStatusEndpoint(String statusEndpoint) {
        PrebidMobile.statusEndpoint = statusEndpoint;
    }

    public static String getCustomStatusEndpoint() {
        return statusEndpoint;
    }

    public static void setShareGeoLocation(boolean shareGeoLocation) {
        PrebidMobile.shareGeoLocation = shareGeoLocation;
    }

    public static void setPbsDebug(boolean pbsDebug) {
        PrebidMobile.pbsDebug = pbsDebug;
    }

    public static boolean getPbsDebug() {
        return pbsDebug;
    }

    public static void setLogLevel(LogLevel logLevel) {
        PrebidMobile.logLevel = logLevel;
    }

    public static String getPrebidServerUrl() {
        return serverUrl;
    }

    /**
     * The Prebid SDK itself requests the server's status endpoint while it initialises; this stub
     * only checks that an account id and a server URL are set and non-empty.
     */
    public static void initializeSdk(Context context, String serverUrl, SdkInitializationListener listener) {
        PrebidMobile.serverUrl = serverUrl;
        InitializationStatus status = accountId == null || accountId.isEmpty() || serverUrl == null || serverUrl.isEmpty()
                ? InitializationStatus.FAILED : InitializationStatus.SUCCEEDED;
        initialized = status == InitializationStatus.SUCCEEDED;
        AdNetworkStub.post(() -> listener.onInitializationComplete(status));
    }

    /** Whether the SDK is initialised. */
    public static boolean q() {
        return initialized;
    }

    public interface SdkInitializationListener {
        void onInitializationComplete(InitializationStatus status);
    }
}
