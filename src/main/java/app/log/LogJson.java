/*
 * Turns a LogEntry into a flat JSONObject for the batch logger and forwards ad errors to a
 * LogReporter. Fields are gathered in a map, where later keys overwrite earlier ones, and the map
 * is then converted with MainThreadExecutor.toJson.
 */
package app.log;

import app.debug.AppLogger;
import app.device.MainThreadExecutor;
import app.model.KeyValue;
import app.vast.VastError;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogJson {
    private static final String TAG = "c";

    /**
     * Extras passed here are written after the entry's own fields and extras, so on a key clash
     * they win, even over timestamp or severity. Returns null if conversion throws JSONException
     * or gives an empty object.
     */
    public static JSONObject toJson(LogEntry logEntry, List<KeyValue> extras) {
        HashMap<String, Object> fields = buildFields(logEntry);
        try {
            if (extras != null) {
                for (KeyValue extra : extras) {
                    fields.put(extra.getKey(), extra.getValue());
                }
            }
            JSONObject jsonObject = MainThreadExecutor.toJson(fields);
            if (jsonObject.length() > 0) {
                return jsonObject;
            }
        } catch (JSONException ignored) {
        }
        return null;
    }

    private static HashMap<String, Object> buildFields(LogEntry logEntry) {
        HashMap<String, Object> fields = new HashMap<>();

        fields.put("timestamp", logEntry.getTimestamp());
        // Message, host and type are left out when null or empty, while timestamp, samplingRate
        // and severity are always put in.
        if (logEntry.getMessage() != null && !logEntry.getMessage().isEmpty()) {
            fields.put("message", logEntry.getMessage());
        }
        if (logEntry.getHost() != null && !logEntry.getHost().isEmpty()) {
            fields.put("host", logEntry.getHost());
        }
        if (logEntry.isSecured() != null) {
            fields.put("secured", logEntry.isSecured());
        }
        fields.put("samplingRate", logEntry.getSamplingRate());
        if (logEntry.getType() != null && !logEntry.getType().isEmpty()) {
            fields.put("type", logEntry.getType());
        }
        fields.put("severity", logEntry.getSeverity());

        if (logEntry.getExtras() != null) {
            for (KeyValue extra : logEntry.getExtras()) {
                fields.put(extra.getKey(), extra.getValue());
            }
        }
        return fields;
    }

    /**
     * Does nothing when reporter is null. A detail is appended as " (detail )", so the message
     * "Timeout" with detail "5s" becomes "Timeout (5s )". The url goes into the reporter's tag
     * parameter, and extras are passed as null.
     */
    public static void reportLog(LogReporter reporter, VastError error, String detail, String url) {
        if (reporter != null) {
            String message = error.getMessage();
            if (detail != null && detail.length() > 0) {
                message = message.concat(" (" + detail + " )");
            }
            AppLogger.getInstance().log(TAG, message);
            reporter.report(error.name(), message, error.getCode(), error.getLevel(), url, null);
        }
    }
}
