/*
 * Each level method writes to Android's log and then appends a line such as "E/PelradexSDK:
 * message" to one static buffer. getLog returns the buffer and clearLog empties it. The buffer is
 * only touched inside synchronized static methods, so threads can log at the same time. It grows
 * without bound until clearLog is called.
 */
package io.pelradex.sdk.utils.logging;

import android.util.Log;

/**
 * Logs under the tag "PelradexSDK" and keeps the lines in memory for the game's getLog().
 */
public class LoggingUtil {
    private static final String TAG = "PelradexSDK";
    private static final StringBuilder log = new StringBuilder();

    public static void d(String message) {
        Log.d(TAG, message);
        keep("D", message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
        keep("I", message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
        keep("W", message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
        keep("E", message);
    }

    public static synchronized String getLog() {
        return log.toString();
    }

    public static synchronized void clearLog() {
        log.setLength(0);
    }

    private static synchronized void keep(String level, String message) {
        log.append(level).append('/').append(TAG).append(": ").append(message).append('\n');
    }
}
