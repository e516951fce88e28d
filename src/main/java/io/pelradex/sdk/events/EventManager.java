/*
 * Builds, tracks and persists analytics events for the SDK and hands each response back to the
 * caller's listeners. trackEvent gates an event on the archived-game flag, the server whitelist
 * and the stored privacy flag, then stamps device, session and user fields onto it. It posts the
 * network send on an SDK handler and mirrors the event to Firebase as a Bundle. Events waiting to
 * be sent are stored as JSON in numbered buckets that share one static bucket counter. Event and
 * send ids come from counters kept in the SDK's storage, so each call consumes the next number.
 */
package io.pelradex.sdk.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.internal.HeartbeatEvent;
import io.pelradex.sdk.events.internal.IAPEvent;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.network.NetworkJob;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.device.DeviceUtil;
import io.pelradex.sdk.utils.gcm.GCMUtils;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.other.LimitedSizeQueue;
import io.pelradex.sdk.utils.session.SessionUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton; getInstance builds it once, and the Context from that first call is the one every
 * later method uses.
 */
public class EventManager {

    /**
     * Volatile so the unlocked null check in getInstance sees a fully built instance published by
     * another thread.
     */
    private static volatile EventManager mInstance = null;
    private static final Object lock = new Object();

    /**
     * Static index of the persistence bucket that new events go into. It starts at 1, is loaded
     * from storage by the constructor and is written back to "spilSDKPersistenceSize" whenever it
     * changes.
     */
    private static int persistenceListBucketSize;

    private Context context;
    /**
     * Holds up to 100 recent sent events, restored from storage at construction and written back
     * by saveRecentEvents.
     */
    private LimitedSizeQueue<Event> recentSentEvents;
    /**
     * Holds up to 50 recent IAP events; it lives only in memory and is not restored from storage.
     */
    private LimitedSizeQueue<Event> recentIAPEvents;

    /**
     * An empty list lets every event through trackEvent; once it has entries, only names in it are
     * sent to the backend.
     */
    private ArrayList<String> whitelistedEvents = new ArrayList<>();

    /**
     * Restoring the recent events and the bucket counter here means both reflect storage when the
     * singleton is first built, or rebuilt after resetEventManager.
     */
    private EventManager(Context ctx) {
        this.context = ctx;
        recentSentEvents = retrieveRecentEvents();
        persistenceListBucketSize = getPersistenceListSize();
        recentIAPEvents = new LimitedSizeQueue<>(50);
    }

    @SuppressLint("HardwareIds")
    private Event addDefaultParameters(Event event){
        event.setEventId(EventManager.getInstance(context).getEventId());
        event.addData("id", event.getEventId());
        event.addData("ts", event.getTimestamp());
        if (!PelradexSDK.getInstance(context).isCoppaEnabled()) {
            event.addData("deviceId", UserIDGenerator.getUniqueDeviceId(context));
        }

        event.addData("uid", UserIDGenerator.getPelradexUserId(context));
        event.addData("gcmId", GCMUtils.getGCMID(context));
        event.addData("locale", context.getResources().getConfiguration().getLocales().get(0).toString());
        event.addData("appVersion", PelradexSDK.getInstance(context).appVersion);
        event.addData("apiVersion", "5.3.3");

        String pluginName = PelradexSDK.getInstance(context).getStorageUtil().getString("pluginName", null);
        String pluginVersion = PelradexSDK.getInstance(context).getStorageUtil().getString("pluginVersion", null);
        // Plugin name and version are added only as a pair; if either stored value is missing,
        // neither field is sent.
        if(pluginName != null && pluginVersion != null){
            event.addData("pluginName", pluginName);
            event.addData("pluginVersion", pluginVersion);
        }

        event.addData("os", "Android");
        event.addData("osVersion", Build.VERSION.RELEASE);
        event.addData("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
        event.addData("packageName", PelradexSDK.getInstance(context).getApplicationPackageName());
        Calendar calendarNow = Calendar.getInstance(TimeZone.getDefault());
        // The offset is the zone offset plus the daylight offset in milliseconds, turned into
        // minutes. For example, UTC+1 during daylight time gives (3600000 + 3600000) / 60000 =
        // 120.
        event.addData("timezoneOffset", ((calendarNow.get(Calendar.ZONE_OFFSET) + calendarNow.get(Calendar.DST_OFFSET)) / 60000) + "");
        event.addData("tto", SessionUtil.getTotalTimeOpen(context));
        event.addData("sessionId", SessionUtil.getSessionId(context));
        event.addData("sessionDuration", SessionUtil.getSessionDuration());
        event.addData("store", PelradexSDK.getInstance(context).getStorageUtil().getString("store", null));

        String gAdId = PelradexConfigManager.getInstance(context).getGoogleAdvertisingId();
        if(gAdId != null && !PelradexSDK.getInstance(context).isCoppaEnabled()) {
            event.addData("googleAdvertisingId", gAdId);
        }

        // A NullPointerException from reading ANDROID_ID is swallowed, so the event is sent
        // without that field and is not dropped.
        try {
            if (!PelradexSDK.getInstance(context).isCoppaEnabled()) {
                String android_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                event.addData("androidId", android_id);
            }
        } catch (NullPointerException e) {}

        if(UserDataManager.getInstance(context).getUserData() != null){
            String provider = UserDataManager.getInstance(context).getUserData().getProvider();
            String userID = UserDataManager.getInstance(context).getUserData().getUserID();

            // externalUserId is added only when the stored user data has both a provider and a
            // user id.
            if(provider != null && userID != null){
                try {
                    JSONObject jJsonObject = new JSONObject();
                    jJsonObject.put("provider", provider);
                    jJsonObject.put("userId", userID);
                    event.addData("externalUserId", jJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // externalIds is always added, as an empty array when the SDK holds no external ids; a
        // JSONException while building it only leaves the field out.
        try {
            JSONArray jJsonArray = new JSONArray();
            for (Map.Entry<String, String> entry : PelradexSDK.getInstance(context).externalIds.entrySet()) {
                JSONObject jJsonObject = new JSONObject();
                jJsonObject.put("provider", entry.getKey());
                jJsonObject.put("id", entry.getValue());
                jJsonArray.put(jJsonObject);
            }
            event.addData("externalIds", jJsonArray);
        } catch (JSONException e) {}

        return event;
    }

    /**
     * Converts a Gson tree into a nested Bundle for Firebase. Objects keep their keys, and array
     * items are keyed key_0, key_1 and so on. JSON null becomes the string "null" and booleans
     * stay booleans. Numbers are stored with getAsLong, so 2.7 is stored as 2. Strings of 100 or
     * more characters match neither branch and are dropped. Nested arrays and objects recurse into
     * sub-bundles, and empty ones still yield an empty sub-bundle here.
     */
    private Bundle getFirebaseBundleFromJson(JsonElement element) {
        Bundle bundle = new Bundle();
        if (element.isJsonObject()) {
            Set<Map.Entry<String, JsonElement>> set = element.getAsJsonObject().entrySet();
            for (Map.Entry<String, JsonElement> entry : set) {

                if(entry.getValue().isJsonNull()){
                    bundle.putString(entry.getKey(), "null");
                }

                if (entry.getValue().isJsonPrimitive()) {
                    if(entry.getValue().getAsJsonPrimitive().isBoolean()){
                        bundle.putBoolean(entry.getKey(), entry.getValue().getAsJsonPrimitive().getAsBoolean());
                    } else {
                        if(entry.getValue().getAsJsonPrimitive().isString() && entry.getValue().getAsJsonPrimitive().getAsString().length() < 100){
                            bundle.putString(entry.getKey(), entry.getValue().getAsJsonPrimitive().getAsString());
                        } else if(entry.getValue().getAsJsonPrimitive().isNumber()) {
                            bundle.putLong(entry.getKey(), entry.getValue().getAsJsonPrimitive().getAsLong());
                        }
                    }
                }
                if ((entry.getValue().isJsonArray()) || (entry.getValue().isJsonObject())) {
                    Bundle subBundle = getFirebaseBundleFromJson(entry.getValue());
                    bundle.putBundle(entry.getKey(), subBundle);
                }
            }
        } else if (element.isJsonArray()) {
            int i = 0;
            for (JsonElement itemElement : element.getAsJsonArray()) {
                // The index counts every item, including dropped long strings, so keys keep the
                // item's position in the array.
                String key = String.valueOf("key_" + i);
                if(itemElement.isJsonNull()){
                    bundle.putString(key, "null");
                }
                if (itemElement.isJsonPrimitive()) {
                    if(itemElement.getAsJsonPrimitive().isBoolean()){
                        bundle.putBoolean(key, itemElement.getAsJsonPrimitive().getAsBoolean());
                    } else {
                        if(itemElement.getAsJsonPrimitive().isString() && itemElement.getAsJsonPrimitive().getAsString().length() < 100){
                            bundle.putString(key, itemElement.getAsJsonPrimitive().getAsString());
                        } else if(itemElement.getAsJsonPrimitive().isNumber()) {
                            bundle.putLong(key, itemElement.getAsJsonPrimitive().getAsLong());
                        }
                    }
                }
                if (itemElement.isJsonArray() || itemElement.isJsonObject()) {
                    Bundle subBundle = getFirebaseBundleFromJson(itemElement);
                    bundle.putBundle(key, subBundle);
                }
                i++;
            }
        }
        return bundle;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static EventManager getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new EventManager(ctx);
                }
            }
        }
        return mInstance;
    }

    /**
     * Function to check if an event name is reserved by Pelradex SDK, so you don't try to name your event with the same name
     */
    public static boolean isReservedEvent(Event event) {
        // The match is exact and case-sensitive, so a name such as "SessionStart" is not treated
        // as reserved.
        String eventName = event.getName();
        return eventName.equals("requestAssetBundles") || eventName.equals("requestConfig") || eventName.equals("requestGameData") || eventName.equals("setCurrencyLimit")
                || eventName.equals("setItemLimit") || eventName.equals("heartBeat") || eventName.equals("validateSubscription") || eventName.equals("initializeSdk")
                || eventName.equals("userChange") || eventName.equals("requestMissionConfig") || eventName.equals("updateUserMissionData") || eventName.equals("requestMoreApps")
                || eventName.equals("requestSplashscreen") || eventName.equals("requestDailyBonus") || eventName.equals("droppedSplashscreen") || eventName.equals("requestPromotions")
                || eventName.equals("showPromotionScreen") || eventName.equals("boughtPromotion") || eventName.equals("claimToken") || eventName.equals("requestServerTime")
                || eventName.equals("userLogin") || eventName.equals("userLogout") || eventName.equals("userPlayAsGuest") || eventName.equals("requestUserData") || eventName.equals("mergeUserData")
                || eventName.equals("requestOtherUsersGameState") || eventName.equals("updateGameState") || eventName.equals("updatePlayerData") || eventName.equals("advertisementInitialized") || eventName.equals("requestLocalization")
                || eventName.equals("localizationKeyNotFound") || eventName.equals("install") || eventName.equals("update") || eventName.equals("privacyChanged") || eventName.equals("sessionStart")
                || eventName.equals("sessionStop") || eventName.equals("error");
    }

    /**
     * Function to retrieve the last recent events list from storage. Should only be used upon initialisation
     */
    private LimitedSizeQueue<Event> retrieveRecentEvents() {
        // The queue is capped at 100. The stored list is placed directly into it, and unreadable
        // JSON falls back to an empty list, so a bad stored value never stops construction.
        LimitedSizeQueue<Event> tempList = new LimitedSizeQueue<>(100);

        String storedRecentEventList = PelradexSDK.getInstance(context).getStorageUtil().getString("spilSDKRecentEventList", null);
        if (storedRecentEventList != null) {
            try {
                ArrayList<Event> recentList = PelradexSDK.getInstance(context).getGson().fromJson(storedRecentEventList, new TypeToken<ArrayList<Event>>() { }.getType());
                tempList.list = recentList;
            } catch(JsonSyntaxException e) {
                tempList.list = new ArrayList<Event>();
            }
            return tempList;
        } else {
            tempList.list = new ArrayList<Event>();
            return tempList;
        }
    }

    /**
     * Mirrors the event to Firebase using only its customData. Reserved names are skipped, and
     * nothing happens until the SDK reports Firebase as initialised. Catching NoClassDefFoundError
     * lets tracking continue when the Firebase classes are not on the classpath.
     */
    private void trackFirebaseEvent(Event event){
        try {
            if (PelradexSDK.getInstance(context).firebaseInitialised && !isReservedEvent(event)) {
                Bundle bundle = new Bundle();
                Set<Map.Entry<String, JsonElement>> set = event.customData.entrySet();
                for (Map.Entry<String, JsonElement> entry : set) {
                    if(entry.getValue().isJsonNull()){
                        bundle.putString(entry.getKey(), "null");
                    }

                    if (entry.getValue().isJsonPrimitive()) {
                        if(entry.getValue().getAsJsonPrimitive().isBoolean()){
                            bundle.putBoolean(entry.getKey(), entry.getValue().getAsJsonPrimitive().getAsBoolean());
                        } else {
                            if(entry.getValue().getAsJsonPrimitive().isString() && entry.getValue().getAsJsonPrimitive().getAsString().length() < 100){
                                bundle.putString(entry.getKey(), entry.getValue().getAsJsonPrimitive().getAsString());
                            } else if(entry.getValue().getAsJsonPrimitive().isNumber()) {
                                bundle.putLong(entry.getKey(), entry.getValue().getAsJsonPrimitive().getAsLong());
                            }
                        }
                    }
                    // At this top level an empty array is left out, while
                    // getFirebaseBundleFromJson would turn an empty nested array into an empty
                    // Bundle.
                    if (((entry.getValue().isJsonArray()) && entry.getValue().getAsJsonArray().size() > 0) || (entry.getValue().isJsonObject())) {
                        Bundle subBundle = getFirebaseBundleFromJson(entry.getValue());
                        bundle.putBundle(entry.getKey(), subBundle);
                    }
                }

                FirebaseAnalytics.getInstance(context).logEvent(event.getName(), bundle);
                LoggingUtil.d("PelradexSDK Firebase Event: ###" + event.getName() + "### With Params: " + event.customData.toString());
            }
        } catch (Exception | NoClassDefFoundError e) {
            e.printStackTrace();
            LoggingUtil.e("Pelradex Firebase Module not included! If you want to use Firebase please include the pelradex-sdk-firebase dependency");
        }
    }

    /**
     * Function to add a new event to the persistence event data list
     * @param eventData
     */
    public synchronized void addToPersistenceEventDataList(Event eventData) {
        // Appends to the current bucket while it holds fewer than 51 events, so a bucket can grow
        // to 51. When the bucket is already full, it is saved as it is and the counter moves on.
        // For example, if bucket 1 holds 51 events, the new event starts bucket 2 and 2 is stored
        // as the bucket count.
        ArrayList<Event> tempEventDataList = getPersistenceEventsList(persistenceListBucketSize);
        if(tempEventDataList.size() < 51) {
            tempEventDataList.add(eventData);
        } else {
             savePersistenceEventsList(tempEventDataList, persistenceListBucketSize);
             persistenceListBucketSize++;
             PelradexSDK.getInstance(context).getStorageUtil().putInt("spilSDKPersistenceSize", persistenceListBucketSize);
             tempEventDataList = new ArrayList<>();
             tempEventDataList.add(eventData);
        }
        // This save runs on both paths, so the bucket that now holds the new event is always
        // written back.
        savePersistenceEventsList(tempEventDataList, persistenceListBucketSize);
    }

    /**
     * Function to save an event to the recent sent events list
     */
    public synchronized void addToRecentSentEvents(Event sentEvent) {
        getRecentSentEvents().add(sentEvent);
    }

    /**
     * Function to clear all contents of the persistence event data list
     */
    public synchronized void clearPersistenceEventDataList(ArrayList<Event> persistenceListBucket, int index) {
        // The caller's list is emptied in memory as well as removed from storage. The shared
        // counter then drops by one whatever index was cleared, but never below 1.
        persistenceListBucket.clear();
        PelradexSDK.getInstance(context).getStorageUtil().remove("spilSDKPersistenceSpilEvents" + index);
        if(persistenceListBucketSize > 1) {
            persistenceListBucketSize--;
            PelradexSDK.getInstance(context).getStorageUtil().putInt("spilSDKPersistenceSize", persistenceListBucketSize);
        }
    }

    /**
     * Function to get a new event Id from storage and increase event Id for next event
     * @return A new event Id with the next Id for the next generated event Id
     */
    public synchronized long getEventId() {
        // Read and write happen under the instance lock, so two callers on this instance cannot
        // get the same id. A stored 7 returns 7 and leaves 8 for the next call, and with nothing
        // stored the first id is 0.
        long eventId = PelradexSDK.getInstance(context).getStorageUtil().getLong("eventId", 0);
        PelradexSDK.getInstance(context).getStorageUtil().putLong("eventId", eventId + 1);
        return eventId;
    }

    /**
     * Function to retrieve the currently stored PersistenceEventData array list, if any
     */
    public synchronized ArrayList<Event> getPersistenceEventsList(int index) {
        // A missing key or malformed JSON gives an empty list. Any other Error or Exception also
        // removes the stored bucket, so the same failure does not repeat on the next read.
        try {
            String storedEventDataList = PelradexSDK.getInstance(context).getStorageUtil().getString("spilSDKPersistenceSpilEvents" + index, null);
            if (storedEventDataList != null) {
                try {
                    return PelradexSDK.getInstance(context).getGson().fromJson(storedEventDataList, new TypeToken<ArrayList<Event>>() { }.getType());
                } catch (JsonSyntaxException e) {
                    return new ArrayList<>();
                }
            } else {
                return new ArrayList<>();
            }
        } catch (Error | Exception e) {
            e.printStackTrace();
            ArrayList<Event> placeholderList = new ArrayList<>();
            PelradexSDK.getInstance(context).getStorageUtil().remove("spilSDKPersistenceSpilEvents" + index);
            return placeholderList;
        }
    }

    /**
     * Function to retrieve amount of persistence list buckets
     */
    public synchronized int getPersistenceListSize() {
        try {
            // Defaults to 1 both when nothing is stored and when reading fails, matching the
            // lowest value clearPersistenceEventDataList allows.
            return PelradexSDK.getInstance(context).getStorageUtil().getInt("spilSDKPersistenceSize", 1);
        } catch (Error | Exception e) {
            return 1;
        }
    }

    /**
     * Function to retrieve the queue of recent IAP events
     */
    public LimitedSizeQueue<Event> getRecentIAPEvents() {
        // Recreates the inner list when it is null, for example after setRecentIAPEvents passes in
        // a queue with no list.
        if (recentIAPEvents.list == null) {
            recentIAPEvents.list = new ArrayList<Event>();
        }
        return recentIAPEvents;
    }

    /**
     * Function to retrieve the currently stored recent sent events list
     */
    public synchronized LimitedSizeQueue<Event> getRecentSentEvents() {
        return recentSentEvents;
    }

    /**
     * Function to retrieve a new send ID from storage and increase send ID for next event
     * @return A new send ID with the next Id for the next sent event
     */
    public synchronized long getSendId() {
        // Works like getEventId but keeps a separate "sendId" counter, so event ids and send ids
        // advance on their own.
        long sendId = PelradexSDK.getInstance(context).getStorageUtil().getLong("sendId", 0);
        PelradexSDK.getInstance(context).getStorageUtil().putLong("sendId", sendId + 1);
        return sendId;
    }

    /**
     * Returns the live list rather than a copy, so entries added through it change trackEvent's
     * filtering at once.
     */
    public ArrayList<String> getWhitelistedEvents() {
        return whitelistedEvents;
    }

    /**
     * Function to process the received event
     * @param event The received event
     */
    public void processResponseEvent(ResponseEvent event, String id) {
        // Looks up the listener registered under the id. When there is none, or it does not ask to
        // skip processing, the event's own processData runs first and then the listeners. A
        // listener with skipProcessing set gets the response without processData. The global
        // listener is called in both cases, and the id is removed afterwards; a null event does
        // nothing and leaves the listener registered.
        EventActionListener listener = null;
        if(id != null){
            listener = PelradexSDK.getInstance(context).actionListenerList.get(id);
        }
        if (event != null) {
            LoggingUtil.d("Event Received: " + event);
            if ((listener != null && !listener.skipProcessing) || listener == null) {
                event.processData(context);

                if (listener != null) {
                    listener.onResponse(event);
                }
                if(PelradexSDK.getInstance(context).globalEventActionListener != null){
                    PelradexSDK.getInstance(context).globalEventActionListener.onResponse(event);
                }
            } else {
                listener.onResponse(event);
                if(PelradexSDK.getInstance(context).globalEventActionListener != null){
                    PelradexSDK.getInstance(context).globalEventActionListener.onResponse(event);
                }
            }
            PelradexSDK.getInstance(context).actionListenerList.remove(id);
        }
    }

    public void resetEventManager() {
        // Only clears the static reference; the next getInstance builds a new manager that
        // re-reads storage, and objects already holding the old instance keep using it.
        mInstance = null;
    }

    /**
     * Stores the bucket as a JSON array under a key that ends in its index. If serialising fails,
     * the caller's list is cleared and an empty array is stored in its place, so the events in
     * that bucket are lost rather than left half-written.
     */
    public synchronized void savePersistenceEventsList(ArrayList<Event> persistenceEventList, int index) {
        try {
            String persistenceEventsListJSONString = PelradexSDK.getInstance(context).getGson().toJson(persistenceEventList);
            PelradexSDK.getInstance(context).getStorageUtil().putString("spilSDKPersistenceSpilEvents" + index, persistenceEventsListJSONString);
        } catch (Error | Exception e) {
            e.printStackTrace();
            persistenceEventList.clear();
            String persistenceEventsListJSONString = PelradexSDK.getInstance(context).getGson().toJson(persistenceEventList);
            PelradexSDK.getInstance(context).getStorageUtil().putString("spilSDKPersistenceSpilEvents" + index, persistenceEventsListJSONString);
        }
    }

    /**
     * Function to save the list of recent sent events stored in the limited size queue
     */
    public synchronized void saveRecentEvents() {
        // Only the inner list is saved; retrieveRecentEvents wraps it back into a queue capped at
        // 100.
        PelradexSDK.getInstance(context).getStorageUtil().putString("spilSDKRecentEventList",
                PelradexSDK.getInstance(context).getGson().toJson(recentSentEvents.list));
    }

    public void setRecentIAPEvents(LimitedSizeQueue<Event> recentIAPEvents) {
        this.recentIAPEvents = recentIAPEvents;
    }

    /**
     * Function to handle process of an event
     * @param event The event to process
     * @param actionListener The action listener which will retrieve a callback when completed
     */
    public void trackEvent(Event event, EventActionListener actionListener) {
        // An archived game or a name missing from a non-empty whitelist still reaches Firebase but
        // never the backend.
        if(PelradexSDK.getInstance(context).isGameUnpublished()) {
            LoggingUtil.e("Event " + event.getName() + " will not be sent because the game with package: "
                    + PelradexSDK.getInstance(context).getApplicationPackageName() + " has been archived. Please request to un-archive it with the administrators of this product.");
            trackFirebaseEvent(event);
        } else if (!this.whitelistedEvents.isEmpty() && !this.whitelistedEvents.contains(event.getName())) {
            LoggingUtil.e("Event " + event.getName() + " will not be sent because it has not been whitelisted by the Pelradex Backend. Visit the Pelradex Console to whitelist your event or contact a Pelradex representative.");
            trackFirebaseEvent(event);
        } else {
            try {
                // Backend sending and Firebase mirroring both need the stored privacy flag to be
                // true; when it is false the event is only logged.
                if (PelradexSDK.getInstance(context).getStorageUtil().getBoolean("privacyPolicyStatus2", false)) {

                    if(DeviceUtil.isAlphaNumeric(event.getName())){
                        LoggingUtil.d("Tracking event: " + event.toString());

                        // Default parameters are added here, before the hand-off to another
                        // thread, so the posted job gets an event that already has its id and
                        // device fields.
                        event = addDefaultParameters(event);

                        Handler handler = null;

                        // The SDK's own handler is preferred and the main-thread handler is the
                        // fallback. With neither, the method returns before the Firebase mirror as
                        // well.
                        if (PelradexSDK.getInstance(context).handler != null) {
                            handler = PelradexSDK.getInstance(context).handler;
                        } else if (PelradexSDK.getInstance(context).mainThreadHandler != null) {
                            handler = PelradexSDK.getInstance(context).mainThreadHandler;
                        } else {
                            LoggingUtil.e("Error sending event due to sending thread not being present: " + event.getName());
                            return;
                        }

                        final Event finalEvent = event;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The send runs on the handler's thread. Its callback registers
                                // the caller's listener under a fresh random key and passes the
                                // response, with that key, to the SDK for processing.
                                new NetworkJob().addJob(context, finalEvent, new EventActionListener() {
                                    @Override
                                    public void onResponse(ResponseEvent responseEvent) {
                                        String uuidKey = UUID.randomUUID().toString();
                                        // Drop the oldest 50 listeners once more than 100 are pending
                                        if (PelradexSDK.getInstance(context).actionListenerList.size() > 100) {
                                            Iterator<String> iterator = PelradexSDK.getInstance(context).actionListenerList.keySet().iterator();
                                            int count = 0;
                                            while (iterator.hasNext() && count != 50) {
                                                count++;
                                                iterator.next();
                                                iterator.remove();
                                            }
                                        }
                                        // A new UUID per response means a listener is never
                                        // overwritten by another pending response.
                                        PelradexSDK.getInstance(context).actionListenerList.put(uuidKey, actionListener);
                                        PelradexSDK.getInstance(context).processResponseEvent(responseEvent, uuidKey);
                                    }
                                });
                            }
                        });
                    } else {
                        LoggingUtil.e("Event name is invalid! Please only use a-z, A-Z, 0-9, -, _ characters for your event name!");
                    }

                    // Placed after the name check, so an event with an invalid name is still
                    // mirrored to Firebase even though it is not sent to the backend.
                    trackFirebaseEvent(event);
                } else {
                    LoggingUtil.e("Pelradex SDK not initialised! Event with name: " + event.getName() + " will not be sent!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Function to track an event using the queue of the network job.
     * Heartbeat events are cancelled.
     * @param event The event to send
     * @param actionListener The action listener to process the event when it returns
     */
    public void trackEventQueued(Event event, final EventActionListener actionListener) {
        // Heartbeat events are dropped. Other events are flagged as queued and given straight to a
        // NetworkJob, without this method running the whitelist, privacy or default-parameter
        // steps of trackEvent.
        try {
            if (!(event instanceof HeartbeatEvent)) {
                event.setQueued(true);
                Event finalEvent = event;
                new NetworkJob().addJob(context, finalEvent, actionListener);
            } else {
                LoggingUtil.i("Event cancelled: " + event.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function to process a JSON Formatted event and forward the response to Unity
     * This can be used for in-app purchase and some reserved events
     * @param eventName Name of the event
     * @param customData The json object with the custom data to send
     */
    public void trackSpecialEvent(final String eventName, JSONObject customData, final EventActionListener actionListener) {
        // Builds an event from a JSON object passed in from the Unity side, copying each field by
        // its runtime type. Any other type, such as JSON null, is stored as the string "INVALID
        // PARAMETER TYPE". The name is lower-cased and trimmed before the special cases are
        // matched, so "IapPurchased " is handled as "iappurchased".
        final Event event = new Event(context);
        event.setName(eventName);
        try {
            for(int i=0; i<customData.length(); i++) {
                String parameterName = customData.names().getString(i);
                if(customData.get(parameterName) instanceof String) {
                    event.addCustomData(parameterName, customData.getString(parameterName));
                } else if(customData.get(parameterName) instanceof Integer){
                    event.addCustomData(parameterName, customData.getInt(parameterName));
                } else if(customData.get(parameterName) instanceof Boolean) {
                    event.addCustomData(parameterName, customData.getBoolean(parameterName));
                } else if(customData.get(parameterName) instanceof Double) {
                    event.addCustomData(parameterName, customData.getDouble(parameterName));
                } else if(customData.get(parameterName) instanceof Long) {
                    event.addCustomData(parameterName, customData.getLong(parameterName));
                } else if(customData.get(parameterName) instanceof JSONObject) {
                    event.addCustomData(parameterName, customData.getJSONObject(parameterName));
                } else if(customData.get(parameterName) instanceof JSONArray) {
                    event.addCustomData(parameterName, customData.getJSONArray(parameterName));
                } else {
                    event.addCustomData(parameterName, "INVALID PARAMETER TYPE");
                }
            }
            // An IAP event shares the same customData object. When both skuId and transactionId
            // are present, it goes to the SDK's purchase processing keyed by the SKU. Otherwise it
            // is tracked directly, and the response is sent to the caller and to Unity.
            if(eventName.toLowerCase().trim().equals("iappurchased")) {
                final IAPEvent iapEvent = new IAPEvent(context);
                iapEvent.setIAPPurchasedEvent();
                iapEvent.customData = event.customData;
                String skuId = iapEvent.getCustomDataAsString("skuId");
                String transactionId = iapEvent.getCustomDataAsString("transactionId");
                if(skuId != null && transactionId != null) {
                    LoggingUtil.d("iappurchased detected, retrieving price and currency for SKU \"" + skuId + "\"");
                    PelradexSDK.getInstance(context).processIAPPurchaseEvent(iapEvent, skuId);
                } else {
                    LoggingUtil.d("iappurchased detected in test mode");
                    this.trackEvent(iapEvent, new EventActionListener() {
                        @Override
                        public void onResponse(ResponseEvent event) {
                            if(actionListener != null) {
                                actionListener.onResponse(event);
                            }
                            PelradexSDK.getInstance(context).sendDataToUnity("OnResponseReceived", event.toJSONString(false));
                        }
                    });
                }
            } else if(eventName.toLowerCase().trim().equals("updateplayerdata")) {
                // Wallet and inventory may arrive as JSON text; each is parsed and put back as a
                // nested object. If parsing fails, the original value is kept.
                if(event.customData.has("wallet")) {
                    try {
                        JSONObject jsonObject = new JSONObject(event.getCustomDataAsString("wallet"));
                        event.customData.remove("wallet");
                        event.addCustomData("wallet", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(event.customData.has("inventory")) {
                    try {
                        JSONObject jsonObject = new JSONObject(event.getCustomDataAsString("inventory"));
                        event.customData.remove("inventory");
                        event.addCustomData("inventory", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Writes trackingOnly back as the value getCustomDataAsBoolean returns, so it is
                // sent even when the caller left it out. This case passes the caller's listener on
                // as it is, without forwarding the response to Unity.
                event.addCustomData("trackingOnly", event.getCustomDataAsBoolean("trackingOnly"));
                this.trackEvent(event, actionListener);
            }  else if(eventName.toLowerCase().trim().equals("requestrewardvideo")) {
                // Reward video requests are only logged: no event is sent and the listener is
                // never called.
                LoggingUtil.w("Ad part is removed from Pelradex SDK");
            } else {
                // Every other name is tracked normally, and the response goes to the caller's
                // listener, if any, and to Unity as OnResponseReceived.
                this.trackEvent(event, new EventActionListener() {
                    @Override
                    public void onResponse(ResponseEvent event) {
                        if(actionListener != null) {
                            actionListener.onResponse(event);
                        }
                        PelradexSDK.getInstance(context).sendDataToUnity("OnResponseReceived", event.toJSONString(false));
                    }
                });
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }
}
