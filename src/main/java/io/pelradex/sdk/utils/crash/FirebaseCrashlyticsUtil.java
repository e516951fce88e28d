/*
 * Turns an error described by a class name, a message and a JSON stack description into an
 * Exception carrying that stack, and records it through Firebase Crashlytics. Any exception raised
 * inside the block ends in the same error log line and is never rethrown to the caller.
 */
package io.pelradex.sdk.utils.crash;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseCrashlyticsUtil {
    public static void recordCustomException(String className, String message, String stackTrace)
    {
        try
        {
            String merge = className + " : " + message;
            Throwable firebaseCrashlyticsError = new Exception(merge);

            // The string must parse as a JSON array of objects, each with string keys "class",
            // "method" and "file" and an int "line", e.g.
            // [{"class":"Foo","method":"bar","file":"Foo.java","line":42}]; a missing key throws
            // JSONException.
            JSONArray _stack = new JSONArray(stackTrace);

            StackTraceElement[] _firebase_stack = new StackTraceElement[_stack.length()];
            for (int i = 0; i < _stack.length(); i++) {
                JSONObject currentstack = _stack.getJSONObject(i);
                String _class = currentstack.getString("class");
                String _method = currentstack.getString("method");
                String _file = currentstack.getString("file");
                int _line = currentstack.getInt("line");
                StackTraceElement clementIndex = new StackTraceElement(_class,  _method, _file, _line);
                _firebase_stack[i] = clementIndex;
            }
            // Replacing the trace makes the report show the supplied frames instead of the frames
            // of this method where the Exception was created.
            firebaseCrashlyticsError.setStackTrace(_firebase_stack);
            FirebaseCrashlytics.getInstance().recordException(firebaseCrashlyticsError);
            LoggingUtil.d("Firebase Crashlytics uploaded error: " + firebaseCrashlyticsError);
        }catch (Exception exception)
        {
            LoggingUtil.e("Pelradex Firebase Module not included! If you want to use Firebase please include the pelradex-sdk-firebase dependency");
        }
    }
}
