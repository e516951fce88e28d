package io.pelradex.sdk.utils.session;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;

import java.util.UUID;

/**
 * The current session (from the game's resume to its pause) and the total time the game has been
 * open, in seconds. The total of the sessions that ended is kept in storage under "totalTimeOpen".
 */
public class SessionUtil {
    private static String sessionId;
    private static long sessionStart;

    public static synchronized void startSession() {
        sessionId = UUID.randomUUID().toString();
        sessionStart = System.currentTimeMillis();
    }

    public static synchronized void endSession(Context context) {
        if (sessionId != null) {
            PelradexSDK.getInstance(context).getStorageUtil().putLong("totalTimeOpen", getTotalTimeOpen(context));
            sessionId = null;
        }
    }

    public static synchronized String getSessionId(Context context) {
        if (sessionId == null) {
            startSession();
        }
        return sessionId;
    }

    public static synchronized long getSessionDuration() {
        return sessionId == null ? 0 : (System.currentTimeMillis() - sessionStart) / 1000;
    }

    public static synchronized long getTotalTimeOpen(Context context) {
        return PelradexSDK.getInstance(context).getStorageUtil().getLong("totalTimeOpen", 0) + getSessionDuration();
    }
}
