/*
 * Persists SDK settings, tracking data, privacy flags and per-network capping values in one
 * app-private SharedPreferences file named by FILE_NAME_FLAG. Each getter reads one key and
 * returns a fixed default when that key is absent. Each setter opens an editor, writes one key and
 * saves it. Capping values are stored under a key prefix joined with the network id, giving one
 * entry per network; these are the CappingStore methods. Separate instances wrap the same named
 * file, so values written through one are read through another.
 */
package com.zalnelia.bluestack.util;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("javadoc")
public class AdSharedPreferences implements CappingStore {
    public static final String FILE_NAME_FLAG = "mng_ads_file";
    public static final String TAG = "AdSharedPreferences";
    private final String APP_ID_FLAG = "mng_app_id";
    private final String TRACKING_REQUESTS_FLAG = "mng_tracking_requests";
    private final String TRACKING_EVENTS_FLAG = "mng_tracking_events";
    private final String EVENT_INTERVAL_FLAG = "mng_event_interval";
    private final String REQUEST_INTERVAL_FLAG = "mng_request_interval";
    private final String DEBUG_MODE_FLAG = "mng_debug_mode";
    private final String CURRENT_CAPPING_KEY = "madvertise_current_capping";

    private final String CURRENT_CAPPING_LAST_KEY = "madvertise_current_capping_last";
    private final String IN_ALL_FLAG = "mng_in_all_flag";
    private final String SDK_VERSION = "mng_sdk_version";
    private final String IS_USER_OPT_OUT = "is_user_opt_out";
    private final String IS_AGE_RESTRICTED_USER = "is_age_restricted_user";
    /**
     * Opened once in the constructor; every method reads or edits this one file.
     */
    private SharedPreferences mSharedPreferences;

    public static final String GDPR_UID_FLAG = "BlueStackConsent_UserId_Flag";

    public AdSharedPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(
                FILE_NAME_FLAG, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on each call; the data stays shared because every wrapper opens the
     * same file.
     */
    public static AdSharedPreferences newInstance(Context context) {
        return new AdSharedPreferences(context);
    }

    /**
     * Removes every key in the file, including the capping entries of all networks and both
     * privacy flags, which then read back as their defaults.
     */
    public void clearAll() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public String getAppId() {
        // Null until setAppId has stored a value.
        return mSharedPreferences.getString(APP_ID_FLAG, null);
    }

    @Override
    public String getCurrentCapping(String networkId) {
        // The key is the prefix with the id appended and no separator: network "42" gives
        // "madvertise_current_capping42". String.concat throws NullPointerException for a null id.
        String CurrentCappingKey = CURRENT_CAPPING_KEY.concat(networkId);
        String currentCapping = mSharedPreferences.getString(CurrentCappingKey, null);
        return currentCapping;
    }

    @Override
    public String getCurrentCappingLast(String networkId) {
        String CurrentCappingKey = CURRENT_CAPPING_LAST_KEY.concat(networkId);
        // The key is written to the log only when DebugLog output is enabled.
        DebugLog.d(TAG, "getCurrentCapping - " + CurrentCappingKey);
        String currentCapping = mSharedPreferences.getString(CurrentCappingKey, null);
        return currentCapping;
    }

    public boolean getDebugMode() {
        return mSharedPreferences.getBoolean(DEBUG_MODE_FLAG, false);
    }

    public String getSDKVersion() {
        return mSharedPreferences.getString(SDK_VERSION, null);
    }

    public String getTrackingEvents() {
        // Returns an empty string, not null, when nothing is stored.
        return mSharedPreferences.getString(TRACKING_EVENTS_FLAG, "");
    }

    public long getTrackingEventsInterval() {
        // Returns -1 when no interval is stored; a stored -1 reads back the same way.
        return mSharedPreferences.getLong(EVENT_INTERVAL_FLAG, -1);
    }

    public String getTrackingRequests() {
        return mSharedPreferences.getString(TRACKING_REQUESTS_FLAG, "");
    }

    public Long getTrackingRequestsInterval() {
        // The long from getLong is boxed into a Long, with the same -1 default as the events
        // interval.
        return mSharedPreferences.getLong(REQUEST_INTERVAL_FLAG, -1);
    }

    public boolean isAgeRestrictedUser() {
        // Returns false until a value is set, and again after clearAll.
        return mSharedPreferences.getBoolean(IS_AGE_RESTRICTED_USER, false);
    }

    public boolean isUserOptOut() {
        return mSharedPreferences.getBoolean(IS_USER_OPT_OUT, false);
    }

    public void setAppId(String appId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // apply writes in the background and reports no result, but the new value is visible to
        // readers at once.
        editor.putString(APP_ID_FLAG, appId);
        editor.apply();
    }

    @Override
    public void setCurrentCapping(String networkId, String currentCapping) {
        // Must build the same prefix-plus-id key as getCurrentCapping, or the stored value will
        // not be found.
        String CurrentCappingKey = CURRENT_CAPPING_KEY.concat(networkId);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CurrentCappingKey, currentCapping);
        editor.apply();
    }

    @Override
    public void setCurrentCappingLast(String networkId, String currentCapping) {
        // Uses the separate last-capping prefix, so this value never overwrites the entry from
        // setCurrentCapping for the same id.
        String CurrentCappingKey = CURRENT_CAPPING_LAST_KEY.concat(networkId);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CurrentCappingKey, currentCapping);
        editor.apply();
    }

    public boolean setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(IS_AGE_RESTRICTED_USER, isAgeRestrictedUser);
        // commit writes synchronously and returns whether the write succeeded, unlike the apply
        // used by most setters.
        return editor.commit();
    }

    public boolean setIsUserOptOut(boolean isOptOut) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(IS_USER_OPT_OUT, isOptOut);
        // Returns the commit result, so a caller can react to a failed save of the opt-out flag.
        return editor.commit();
    }

    public void setSDKVersion(String sdkVersion) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(SDK_VERSION, sdkVersion);
        editor.apply();
    }

    public void setTrackingEvents(String trackingEvents) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TRACKING_EVENTS_FLAG, trackingEvents);
        editor.apply();
    }

    public void setTrackingEventsInterval(long trackingEventsInterval) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(EVENT_INTERVAL_FLAG, trackingEventsInterval);
        editor.apply();
    }

    public void setTrackingRequests(String trackingRequests) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TRACKING_REQUESTS_FLAG, trackingRequests);
        editor.apply();
    }

    public void setTrackingRequestsInterval(long trackingRequestsInterval) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(REQUEST_INTERVAL_FLAG, trackingRequestsInterval);
        editor.apply();
    }

}
