/*
 * Lazily creates one shared tracker that holds at most one pending ad-request record and sends
 * stored tracking data. A caller stores the record with setPendingRequest; completePendingRequest
 * then sets its status, hands it to a RequestsSenderTask, and clears it. sendTrackingRequests
 * posts the tracking JSON and app id stored in preferences, clears the stored JSON on HTTP 200,
 * saves the returned interval and may start AnalyticsService. The interval read, the count read
 * and the async send all lock on the singleton, so getInstance must be called first: synchronizing
 * on a null instance throws NullPointerException.
 */
package com.zalnelia.bluestack.util.analytics;

import android.content.Context;
import android.content.Intent;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.service.AnalyticsService;
import com.zalnelia.bluestack.tasks.RequestsSenderTask;
import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.UtilsCmp;
import com.zalnelia.bluestack.util.HttpResponse;
import com.zalnelia.bluestack.util.HttpHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tracks the amount of ad requests sent per adserver.
 */
public class AdRequestTracker {

    /**
     * Created on the first getInstance call; peekInstance returns it without creating it, so it
     * can still be null before then.
     */
    private static AdRequestTracker instance;
    /**
     * Only one record is kept, so a second setPendingRequest before completion replaces the first.
     */
    private AnalyticsData pendingRequest;

    private static final String TAG = "d";

    private AdRequestTracker() {}

    /**
     * Returns the instance without creating it; sendTrackingRequestsAsync uses it as the lock
     * object.
     */
    static AdRequestTracker peekInstance() {
        return instance;
    }

    public static AdRequestTracker getInstance() {
        if (instance == null) {
            instance = new AdRequestTracker();
        }
        return instance;
    }

    private void logSendFailure(String message) {
        DebugLog.e(TAG, "Failed to send adrequest-adn request: " + message);
    }

    private void onServiceStarted() {
    }

    /**
     * Returns the interval that sendTrackingRequests last stored from a successful response.
     */
    public long getRequestInterval(Context context) {
        synchronized (instance) {
            AdSharedPreferences prefs = new AdSharedPreferences(context);
            return prefs.getTrackingRequestsInterval();
        }
    }

    /**
     * Completes only when placement, server name and priority all equal the pending record. For
     * example, with pending ("home", "x", 2), a call with priority 3 returns and keeps the record.
     * On a match the status is set, the task is started and the record is cleared, so a repeated
     * call does nothing.
     */
    public void completePendingRequest(Context context, String placement, String adServerName, int adServerPriority, int adStatus) {
        if (pendingRequest == null) {
            return;
        }

        // The pending record's placement and name are non-null because setPendingRequest rejects
        // nulls; a null argument simply fails equals.
        if (pendingRequest.getPlacement().equals(placement)
                && pendingRequest.getAdServerName().equals(adServerName)
                && pendingRequest.getAdServerPriority() == adServerPriority) {
            pendingRequest.setAdServerStatus(adStatus);
        } else {
            return;
        }

        final RequestsSenderTask task = new RequestsSenderTask(instance, pendingRequest, context);
        task.start();
        // Cleared after start, so the running task keeps its own reference to the record.
        pendingRequest = null;
    }

    /**
     * A null placement or name is ignored and leaves any earlier pending record in place.
     */
    public void setPendingRequest(String placement, String adServerName, int adServerPriority) {
        if (placement == null || adServerName == null) {
            return;
        }
        pendingRequest = new AnalyticsData(placement, adServerName, adServerPriority);
    }

    /**
     * Counts the top-level elements of the stored JSON array, not the requests inside them; an
     * empty string or unparsable JSON gives 0.
     */
    public int getPendingRequestCount(Context context) {
        synchronized (instance) {
            AdSharedPreferences prefs = new AdSharedPreferences(context);
            String trackingRequests = prefs.getTrackingRequests();
            if (!trackingRequests.isEmpty()) {
                try {
                    JSONArray requests = new JSONArray(trackingRequests);
                    return requests.length();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Performs network I/O on the calling thread; nothing is sent unless both the app id and the
     * stored tracking JSON are non-empty.
     */
    public void sendTrackingRequests(Context context) {
        try {
            AdSharedPreferences prefs = new AdSharedPreferences(context);
            String trackingRequests = prefs.getTrackingRequests();
            String appId = prefs.getAppId();
            if (appId == null || appId.isEmpty() || trackingRequests == null || trackingRequests.isEmpty()) {
                logSendFailure("appId: " + appId + " tracking: " + trackingRequests);
                return;
            }

            HashMap<String, String> queryParams = new HashMap<>();

            // The advertising id goes under the key "android-id" only when
            // getDecodeConsentStringTCFTrack returns false.
            if (!UtilsCmp.getDecodeConsentStringTCFTrack(context)) {
                queryParams.put(
                        "android-id",
                        DependencyProvider.INSTANCE.getAdvertisingIdProvider().getAdvertisingId(context)
                );
            }

            DebugLog.d(TAG, "Sending adrequest-adn request: " + trackingRequests);
            // On success the value from getHeaderValue is parsed as the new interval. The stored
            // requests are cleared before that parse, so a missing or non-numeric value lands in
            // the generic catch after the data is already gone.
            HttpResponse response = HttpHelper.post(
                    Constants.WebService.adrequestUrl(appId),
                    queryParams,
                    trackingRequests,
                    "Adrequest-Rsync-Interval"
            );

            // Check response code, 200 means success
            if (response.getStatusCode() != 200) {
                logSendFailure(response.toString());
            }
            else {
                DebugLog.d(TAG, "Send successful adrequest-adn request. " + response.toString());

                // Clear existing tracking requests, send was successful
                prefs.setTrackingRequests("");

                // Start AnalyticsService if interval set to greater than 0.
                long interval = Long.parseLong(response.getHeaderValue());
                // Read before the overwrite so the -1 check below compares the previous value.
                long oldInterval = prefs.getTrackingRequestsInterval();
                prefs.setTrackingRequestsInterval(interval);

                // Starts the service when the new interval is positive and either the service is
                // not running or the previous interval was -1. For example, with interval 60 and
                // an old value of -1, it starts even if the service is running.
                if (interval > 0 && (!SDKUtils.isMyServiceRunning() || oldInterval == -1)) {
                    try {
                        context.startService(new Intent(context, AnalyticsService.class));
                        onServiceStarted();
                    } catch (IllegalStateException e) {
                        // A refused start only resets the service state; the send still counts as
                        // done and the cleared data is not restored.
                        AnalyticsService.resetState();
                        DebugLog.e(TAG, "Failed to start AnalyticsService error: " + e.getMessage());
                    }
                }
            }
        } catch (IOException e) {
            logSendFailure(e.getMessage());
        } catch (Exception e) {
            // Every other failure is only logged; stored requests stay unless the clear above
            // already ran.
            logSendFailure(e.getMessage());
        }
    }

    /**
     * Each call starts a new thread. Locking on the singleton makes concurrent sends run one after
     * another and wait for the interval and count reads.
     */
    public void sendTrackingRequestsAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (peekInstance()) {
                    sendTrackingRequests(context);
                }
            }
        }).start();
    }
}
