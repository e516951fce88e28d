/*
 * Routes debug messages to logcat through one shared instance. Its enabled flag is off until
 * setEnabled(true) and gates every call. info, warn and error use the fixed DisplaySDK tag, while
 * log takes the caller's tag; logDebug and logError only forward.
 */
package app.debug;

import android.util.Log;

/**
 * The display SDK's debug logger. Messages reach logcat only while logging is enabled.
 */
public class AppLogger {

    private static final String TAG = "DisplaySDK";
    private static final AppLogger INSTANCE = new AppLogger();
    /**
     * Volatile, so a change made on one thread is seen by logging on any other.
     */
    private volatile boolean enabled;

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void log(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }

    public void logDebug(String tag, String message) {
        log(tag, message);
    }

    public void info(String message) {
        if (enabled) Log.i(TAG, message);
    }

    public void warn(String message) {
        if (enabled) Log.w(TAG, message);
    }

    public void error(String message) {
        if (enabled) Log.e(TAG, message);
    }

    public void logError(String message) {
        error(message);
    }
}
