/*
 * Ships tracking events, stored as a JSON array string in AdSharedPreferences, to the event web
 * service two at a time. syncEvents posts app and device fields plus the first two saved events.
 * On HTTP 200 it removes those two from storage, saves the interval from the Event-Rsync-Interval
 * header and may start AnalyticsService. The singleton instance is the lock for interval reads,
 * counting and the background sync, so getInstance must have run before those calls. Failures are
 * only logged.
 */
package com.zalnelia.bluestack.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.service.AnalyticsService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingEventSender {
    public static final String TAG = "j";

    private static TrackingEventSender instance;

    private TrackingEventSender() {
    }

    /**
     * Returns the instance without creating it; the async sync locks on this value, so it is null
     * only if getInstance never ran.
     */
    static TrackingEventSender peekInstance() {
        return instance;
    }

    public static TrackingEventSender getInstance() {
        if (instance == null) {
            instance = new TrackingEventSender();
        }
        return instance;
    }

    public long getEventsInterval(Context context) {
        // Shares its monitor with syncEventsAsync, so this read waits while a background sync is
        // running.
        synchronized (instance) {
            AdSharedPreferences sharedPref = new AdSharedPreferences(context);
            return sharedPref.getTrackingEventsInterval();
        }
    }

    /**
     * Copies the items at indices below take, and setting i to the length ends the loop early.
     * With 5 events and take 2 it returns items 0 and 1. The whole input array is logged once for
     * each copied item, and any exception returns what was copied so far.
     */
    public JSONArray takeFirstEvents(JSONArray jsonArray, int take) {
        JSONArray jsonArrayReturn = new JSONArray();
        try {
            String jsonString;
            for (int i = 0; i < jsonArray.length(); i++) {
                if (i < take) {
                    jsonString = jsonArray.toString();
                    DebugLog.d(TAG, jsonString);
                    jsonArrayReturn.put(jsonArray.get(i));
                } else {
                    i = jsonArray.length();
                }
            }
        } catch (Exception e) {
            //do nothing
        }
        return jsonArrayReturn;
    }

    /**
     * Returns all items of a jsonArray except the first num items.
     */
    public JSONArray dropFirstEvents(JSONArray jsonArray, int num) {
        JSONArray jsonArrayReturn = new JSONArray();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // i > num - 1 means i >= num, so with 5 events and num 2, indices 2 to 4 are kept;
                // a num of 0 or less keeps everything.
                if (i > num - 1)
                    jsonArrayReturn.put(jsonArray.get(i));
            }
        } catch (Exception e) {
            //do nothing
        }
        return jsonArrayReturn;
    }

    /**
     * The sync holds the instance lock, so two async syncs cannot both post and then drop the same
     * first two events. OutOfMemoryError is an Error, not an Exception, so it is caught
     * separately.
     */
    public void syncEventsAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized(peekInstance()) {
                    try {
                        syncEvents(context);
                    } catch(OutOfMemoryError e) {
                        logSendFailure();
                    }catch (Exception e) {
                        logSendFailure();
                    }
                }
            }
        }).start();
    }

    /**
     * Catches OutOfMemoryError as well as exceptions raised while building or starting the task;
     * nothing is logged.
     */
    public void startDelivery(AdRequest2 adRequest, Context context) {
        try {
            new com.zalnelia.bluestack.tasks.EventsSenderTask(instance, adRequest, context).start();
        } catch (OutOfMemoryError | Exception e) {
            //Ignore
        }
    }

    /**
     * Returns 0 both for an empty stored string and for one that does not parse as a JSON array.
     */
    public int countTrackingEvents(Context context) {
        synchronized (instance) {
            AdSharedPreferences sharedPref = new AdSharedPreferences(context);
            String savedObject = sharedPref.getTrackingEvents();
            if (!savedObject.isEmpty()) {
                try {
                    JSONArray savedEvents = new JSONArray(savedObject);
                    return savedEvents.length();
                } catch(JSONException e){
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }

    public void syncEvents(Context context) {
        try{
            AdSharedPreferences sharedPref = new AdSharedPreferences(context);
            String savedObject = sharedPref.getTrackingEvents();
            String mAppKey = sharedPref.getAppId();
            // A missing app id or an empty store ends the sync as a failure, with nothing sent.
            if (mAppKey == null || mAppKey.isEmpty() || savedObject == null || savedObject.isEmpty()) {
                logSendFailure();
                return;
            }
            HashMap<String, String> headers = new HashMap<>();
            // The advertising id header is added only when getDecodeConsentStringTCFTrack returns
            // false; the same check guards deviceId in the body.
            if (!UtilsCmp.getDecodeConsentStringTCFTrack(context)) {
                headers.put("android-id", DependencyProvider.INSTANCE.getAdvertisingIdProvider().getAdvertisingId(context));
            }

            final String json = buildRequestBody(savedObject, sharedPref, SDKUtils.getApplicationName(context), context);

            HttpResponse responseChunk = HttpHelper.post(Constants.WebService.eventUrl(mAppKey), headers, json, "Event-Rsync-Interval");

            // Any status other than 200 leaves the stored events untouched, so they are sent on
            // the next sync. Statuses of 400 and above already throw inside HttpHelper and land in
            // the outer catch.
            if (responseChunk.getStatusCode() != 200) {
                logSendFailure();
                return;
            }

            //cut first two elements from savedObject from sharedPref which are successfully synced to the server
            JSONArray savedEvents = new JSONArray(savedObject);
            savedEvents = dropFirstEvents(savedEvents, 2); //cut first two elements
            sharedPref.setTrackingEvents(savedEvents.toString()); //save remaining events to preferences

            // The interval comes in the Event-Rsync-Interval header. The events are already removed
            // at this point; a header that does not parse ends in the outer catch.
            long interval = Long.parseLong(responseChunk.getHeaderValue());
            long intervalOld = sharedPref.getTrackingEventsInterval();
            //if interval is 0 that means do not start service to send events
            interval = (interval == 0) ? -1 : interval;
            sharedPref.setTrackingEventsInterval(interval);

            if (interval > 0) { //interval greater than 0 means sync interval
                // The service is started when it is not running, or when the previous interval was
                // -1, meaning syncing had been switched off. Success is logged only on this path.
                if (!SDKUtils.isMyServiceRunning() || intervalOld == -1) {
                    try {
                        context.startService(new Intent(context, AnalyticsService.class));
                        logSendSuccess();
                    } catch (IllegalStateException e) {
                        // startService throws IllegalStateException when Android refuses a
                        // background service start; the analytics state is reset and the sync
                        // counts as failed.
                        AnalyticsService.resetState();
                        DebugLog.e(TAG, "Unable to start analytics: " + e);
                        logSendFailure();
                    }
                }
            }
        } catch (Exception e) {
            logSendFailure();
        }
    }

    /**
     * Builds the request body from app id, the fixed SDK version "6.1.0", app name, package, OS
     * version, user agent, optional device id and locale.
     */
    private String buildRequestBody(String savedTracking, AdSharedPreferences sharedPref, String appName, Context context) throws JSONException {
        JSONObject jdata = new JSONObject();
        jdata.put("appid", sharedPref.getAppId());
        jdata.put("version", "6.1.0");
        jdata.put("appName", appName);
        jdata.put("bundleId", context.getPackageName());
        jdata.put("os", "Android");
        jdata.put("osVersion", Build.VERSION.RELEASE);
        jdata.put("ua", SDKUtils.buildUserAgent());

        if (!UtilsCmp.getDecodeConsentStringTCFTrack(context)) {
            jdata.put("deviceId", DependencyProvider.INSTANCE.getAdvertisingIdProvider().getAdvertisingId(context));
        }
        jdata.put("locale", context.getResources().getConfiguration().locale);
        String trackingJson = jdata.toString();
        DebugLog.d(TAG, "Sending data to server " + trackingJson);

        // The events are added after the debug log above, so that log shows only the device
        // fields; only the first two saved events go into each request.
        jdata.put("event", takeFirstEvents(new JSONArray(savedTracking), 2)); //take first 2 events
        return jdata.toString();
    }

    private void logSendSuccess() {
        DebugLog.d(TAG, "Successfully delivered device data to server");
    }

    private void logSendFailure() {
        DebugLog.e(TAG, "Send data did fail");
    }
}
