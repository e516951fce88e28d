/*
 * Watches sensor readings treated as acceleration. When a reading above 3.5 g arrives 2 to 2.5
 * seconds after a first such reading, it opens DebugActivity showing the most recent ad
 * placements. enqueue keeps those placements in a bounded FIFO, and the popup path hands the queue
 * to PlacementQueue before starting the activity. Nothing is shown unless Constants.DEBUG_MODE is
 * set, the screen is on and the app is in the foreground. One instance per process keeps the first
 * Context it was given.
 */
package com.zalnelia.bluestack.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.gyrodebug.DebugActivity;
import com.zalnelia.bluestack.gyrodebug.PlacementQueue;

import java.util.LinkedList;
import java.util.Queue;

public class ShakeDetector implements SensorEventListener {
    private static final Integer MAX_QUEUE_SIZE = 3;
    private static ShakeDetector instance = null;
    protected String tag = ShakeDetector.class.getSimpleName();
    private Context context;
    private Queue recentEvents;
    private Long firstShakeTime;

    private ShakeDetector(Context context) {
        this.context = context;
        recentEvents = new LinkedList();
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static ShakeDetector getInstance(Context context) {
        if (instance == null) {
            instance = new ShakeDetector(context);
        }
        return instance;
    }

    /**
     * Returns true when no foreground process lists this package. If ActivityManager is
     * unavailable it returns false, so the popup is not blocked on that account.
     */
    private boolean isAppInBackground() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : process.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    private void maybeShowPopup() {
        if (context != null && Constants.DEBUG_MODE) {
            boolean inBackground = isAppInBackground();

            if (!SDKUtils.isScreenOn(context)) {
                String msg = "is Screen off don't show popup";
                DebugLog.e(tag, msg);
                return;
            }

            if (inBackground) {
                String msg = "is background don't show popup";
                DebugLog.e(tag, msg);
                return;
            }
            launchDebugActivity();
        }
    }

    private void launchDebugActivity() {
        try {
            if (recentEvents != null && !recentEvents.isEmpty()) {

                PlacementQueue.INSTANCE.setPlacements(recentEvents);

                Intent lIntent = new Intent(context, DebugActivity.class);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, or Android rejects the start.
                if (!(context instanceof Activity)) {
                    lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(lIntent);
            }
        } catch (ActivityNotFoundException e) {
            DebugLog.e("ShakeDetector", "DebugActivity not found: " + e.getMessage());
        }
    }

    /**
     * Synchronized so concurrent callers cannot both see room in the queue; with MAX_QUEUE_SIZE 3,
     * a fourth placement evicts the oldest one.
     */
    public synchronized void enqueue(String mPlacement, Preference mRequest, String mTime, Frame creative) {
        if (recentEvents.size() >= MAX_QUEUE_SIZE) {
            recentEvents.remove();
        }
        recentEvents.add(new PlacementDetails(
                mPlacement,
                mRequest,
                mTime,
                creative,
                context
        ));
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Dividing by standard gravity expresses each axis in g, so a device lying still has a
        // magnitude of about 1.
        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;

        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        // 3.5 g is about 34.3 m/s²; weaker readings never touch the timing state.
        if (gForce > 3.5f) {
            final Long now = System.currentTimeMillis();

            if (firstShakeTime == null) {
                firstShakeTime = now;
            }

            // Example: the first strong reading at t=0 sets firstShakeTime, and one at 1000 ms
            // does nothing. One at 2200 ms shows the popup and resets. One at 2600 ms instead only
            // resets, and the next strong reading starts a new window; exactly 2500 ms still shows
            // the popup.
            if (now - firstShakeTime >= 2000 && now - firstShakeTime <= 2500) {
                firstShakeTime = null;
                maybeShowPopup();
            } else if (now - firstShakeTime >= 2500) {
                firstShakeTime = null;
            }
        }
    }
}
