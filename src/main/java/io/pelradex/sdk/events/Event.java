/*
 * Holds one analytics event: a name, an id, a creation timestamp, a token read from the SDK
 * singleton, and two Gson trees, data and customData, filled through the typed add methods. Every
 * add and get catches its own exceptions and logs them, so bad input never reaches the caller.
 * Reads fall back to a default value instead of failing. Only the Context constructor sets up the
 * parser, the token, an empty retry reason and both trees. The network-error flag and the
 * handleNetworkError hook let subclasses record how a failed send was dealt with.
 */
package io.pelradex.sdk.events;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class for handling all event related information.
 * Contains the Event data, custom data and meta data.
 */
public class Event {

    /**
     * Static and mutable, so setTAG changes the tag for every instance at once.
     */
    private static String TAG = "Event";
    // Name of the event
    private String name;
    // Id of the event
    private long eventId;
    // Flag indicating if the event was queued
    private boolean queued;
    // Event data
    public JsonObject data;
    // Additional custom data
    public JsonObject customData;
    private long timestamp;
    /**
     * Only the Context constructor creates this parser, and the JSONArray and JSONObject overloads
     * need it to convert org.json values into Gson trees.
     */
    private JsonParser jsonParser;
    /**
     * An empty string means no retry reason. The no-arg constructor leaves this null, so
     * hasRetryReason then returns true.
     */
    private String retryReason;
    /**
     * Copied once at construction, so a later token change in the SDK does not reach events that
     * already exist.
     */
    private  String spilToken;

    /**
     * Set the flag indicating if the event was queued
     */
    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    /**
     * Get the flag indicating if the event was queued
     */
    public boolean isQueued() {
        return queued;
    }

    /**
     * Subclasses can set this from handleNetworkError so the same failure is not handled twice.
     */
    private boolean isNetworkErrorHandled = false;

    public boolean isNetworkErrorHandled() {
        return isNetworkErrorHandled;
    }

    public void setNetworkErrorHandled(boolean networkErrorHandled) {
        isNetworkErrorHandled = networkErrorHandled;
    }

    public boolean getCustomDataAsBoolean(String key) {

        // Returned when customData is null, the key is missing or the value cannot be read as a
        // boolean.
        boolean val = false;

        try {
            if (customData != null && customData.has(key)) {
                val = customData.get(key).getAsBoolean();
            }

        } catch (Exception e) {
            LoggingUtil.e("error getting data " + e.getMessage());
        } finally {
            // Returning from finally hands back the default even after a caught conversion error.
            return val;
        }
    }

    public int getCustomDataAsInt(String key) {

        // The default is 0, so a caller cannot tell a missing key from a stored 0. For example,
        // "count" absent gives 0, and "count" stored as 0 also gives 0.
        int val = 0;

        try {
            if (customData != null && customData.has(key)) {
                val = customData.get(key).getAsInt();
            }

        } catch (Exception e) {
            LoggingUtil.e("error getting data " + e.getMessage());
        } finally {
            return val;
        }
    }

    public String getCustomDataAsString(String key) {
        // Null here means absent or unreadable, for example a nested object, whose getAsString
        // throws and is caught.
        String val = null;

        try {
            if (customData != null && customData.has(key)) {
                val = customData.get(key).getAsString();
            }

        } catch (Exception e) {
            LoggingUtil.e("error getting data " + e.getMessage());
        } finally {
            return val;
        }
    }

    // Data elements
    public void addCustomData(String key,
                              double val) {
        try {
            // customData is created lazily because the no-arg constructor leaves it null. Gson
            // addProperty then replaces any earlier value under the same key.
            if (customData == null) {
                customData = new JsonObject();
            }

            customData.addProperty(key, val);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key,
                              int val) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }

            customData.addProperty(key, val);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key,
                              long val) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }

            customData.addProperty(key, val);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addData(String key,
                        long val) {
        try {
            // The data tree is created lazily, as customData is. A repeated key overwrites its
            // earlier value.
            if (data == null) {
                data = new JsonObject();
            }

            data.addProperty(key, val);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    /**
     * Reads from the data tree, not customData, and returns any primitive as its string form. For
     * example, a long stored as 5 comes back as "5".
     */
    public String getData(String key) {
        String val = null;

        try {
            if (data != null && data.has(key)) {

                val = data.get(key).getAsString();
            }

        } catch (Exception e) {
            LoggingUtil.e("error getting data " + e.getMessage());
        } finally {
            return val;
        }
    }

    public void addCustomData(String key,
                              String val) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }

            customData.addProperty(key, val);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key,
                              boolean val) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }

            customData.addProperty(key, val);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addData(String key,
                        String val) {
        try {
            if (data == null) {
                data = new JsonObject();
            }

            data.addProperty(key, val);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addData(String key,
                        boolean val) {
        try {
            if (data == null) {
                data = new JsonObject();
            }

            data.addProperty(key, val);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    /**
     * Get the id of the event
     */
    public long getEventId() {
        return eventId;
    }

    /**
     * Get the name of the event
     */
    public String getName() {
        return name;
    }

    // Data Array elements
    public void addData(String key,
                        JSONArray val) {
        try {
            if (data == null) {
                data = new JsonObject();
            }

            // The array is serialised to text and parsed again to turn the org.json value into a
            // Gson value. If jsonParser is null, the resulting exception is logged and nothing is
            // added.
            JsonArray jVal = (JsonArray) jsonParser.parse(val.toString());

            data.add(key, jVal);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key,
                              JSONArray val) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }

            // Same text round-trip as for data. The cast assumes that parsing an array's text
            // yields a JsonArray.
            JsonArray jVal = (JsonArray) jsonParser.parse(val.toString());

            customData.add(key, jVal);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key,
                              JsonArray val) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }

            // The Gson array is stored by reference, so later changes the caller makes to it show
            // up in customData.
            customData.add(key, val);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    // Data Objects
    public void addData(String key,
                        JSONObject val) {
        try {
            if (data == null) {
                data = new JsonObject();
            }

            // The object is converted by round-tripping its text through the parser, so the stored
            // tree is separate from the org.json source.
            JsonObject jVal = (JsonObject) jsonParser.parse(val.toString());

            data.add(key, jVal);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key,
                              JSONObject val) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }

            JsonObject jVal = (JsonObject) jsonParser.parse(val.toString());

            customData.add(key, jVal);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    /**
     * Leaves every field at its Java default: null trees, null parser, null token, null retry
     * reason and timestamp 0. The add methods create the trees on demand, but the JSONArray and
     * JSONObject overloads still need a parser.
     */
    public Event() {

    }

    public Event(Context context) {
        data = new JsonObject();
        customData = new JsonObject();
        // Milliseconds since the epoch at construction. setTimestamp can overwrite it, for example
        // when a queued event is restored.
        timestamp = System.currentTimeMillis();
        queued = false;
        jsonParser = new JsonParser();
        retryReason = "";

        // Needs the SDK singleton for this context, and stores whatever token it holds at this
        // moment.
        spilToken = PelradexSDK.getInstance(context).getPelradexToken();
    }

    public boolean hasRetryReason() {
        // Compares against "" from the constant's side, so a null reason does not throw and counts
        // as a reason.
        return !"".equals(retryReason);
    }

    public void setRetryReason(String r) {
        LoggingUtil.d("Event setRetryReason: " + r);
        retryReason = r;
    }

    public void addCustomData(String key,
                              JsonObject val) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }

            // Stored by reference, as in the JsonArray overload.
            customData.add(key, val);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public String getSpilToken() {
        return spilToken;
    }

    public String getRetryReason() {
        return retryReason;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Set the name of the event
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set the id of the event
     * @param eventId
     */
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    /**
     * Set the timestamp of the event
     * @param timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns a string representation of the event
     */
    @Override
    public String toString() {
        // Stays empty when customData is null, which prints "customData=" with nothing after it.
        // The data tree is never included.
        String customEventData = "";

        if (customData != null) {
            customEventData = customData.toString();
        }

        // Locale.ENGLISH keeps the number formatting the same on every device locale. eventId goes
        // through %s, which prints the long unchanged.
        return String.format(Locale.ENGLISH, "Event: name=%s, id=%s, queued=%b, ts=%d, retryReason=%s, customData=%s",
                name, eventId, queued, timestamp, retryReason, customEventData);
    }

    public static String getTAG() {
        return TAG;
    }

    public static void setTAG(String TAG) {
        Event.TAG = TAG;
    }

    /**
     * An empty hook for subclasses. The base event does nothing on a network error and leaves
     * isNetworkErrorHandled unchanged.
     */
    public void handleNetworkError(Context context) {
        // Overridden by subclasses that handle network errors
    }
}
