/*
 * Receives a reported error's name, message, code, level, tag and extras.
 */
package app.log;

import java.util.Map;

public interface LogReporter {
    void report(String errorName, String message, int errorCode, int rawLevel, String tag, Map<String, Object> extras);
}
