/*
 * Holds a process-wide static switch that is off by default, and the names of ad event types.
 */
package com.zalnelia.bluestack.sdk.perf.global;

public abstract class GlobalConfig {

    public static boolean enabled = false;

    public enum AdEventType {
        ad_session_in_progress,
        ad_session_not_started,
        error,
        user_close,
        completed,
        cancelled,
        stopped,
        pause,
        video_start,
        resumed,
        skipped
    }
}
