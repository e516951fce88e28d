/*
 * Builds the inputs of an ad request and sets up the shake debugger. fillScreenSize replaces
 * unknown (-1) frame dimensions with the display size in dp. buildRequestPreference copies the
 * caller's Preference into a new one, puts random "inall" keywords in front when the dispatcher
 * config enables them, and adds screen keywords at the end, with ";" after each part.
 * extractFirstPathSegment cuts out the first segment of a path. setupShakeDebugger registers or
 * unregisters the ShakeDetector on the accelerometer according to the debug flag, and uses a
 * static flag to avoid registering twice.
 */
package com.zalnelia.bluestack;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;

import com.zalnelia.bluestack.internal.config.DispatcherConfig;
import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.ShakeDetector;
import com.zalnelia.bluestack.util.UtilsCmp;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public abstract class AdRequestUtils {

    private static final String logTag = AdsFactory.class.getSimpleName();

    /**
     * Shared by every call in the process. It is set only after a registration succeeds and is
     * cleared whenever debug is off, so the next debug-mode call registers again.
     */
    private static boolean shakeListenerRegistered = false;

    /**
     * A null frame yields a new 320x50 frame whatever the context. A null context returns the
     * frame unchanged, with any -1 still in place. Otherwise each -1 dimension is replaced in
     * place by the matching display pixel size converted to dp and truncated to int.
     */
    static Frame fillScreenSize(Frame frame, Context context) {
        if (frame == null) {
            return new Frame(320, 50);
        }
        if (context != null) {
            DisplayMetrics metrics = null;
            if (frame.getHeight() == -1) {
                metrics = context.getResources().getDisplayMetrics();
                float densityDpi = SDKUtils.convertPixelsToDp(metrics.heightPixels, context);
                frame.setHeight((int) densityDpi);
            }
            if (frame.getWidth() == -1) {
                if (metrics == null) {
                    // to prevent creating a new metrics object, if previously created then use
                    metrics = context.getResources().getDisplayMetrics();
                }
                float densityDpi = SDKUtils.convertPixelsToDp(metrics.widthPixels, context);
                frame.setWidth((int) densityDpi);
            }
        }
        return frame;
    }

    /**
     * Does nothing unless isInAll is true. Otherwise the random segment plus ";" goes in front of
     * the existing keywords, for example "sport;" becomes "inall=42;inall_hr=13;sport;". A null
     * preference gets a new one holding only that segment.
     */
    private static Preference addInallKeyword(Preference preference) {
        if (!DependencyProvider.INSTANCE.getDispatcherConfig().isInAll()) {
            return preference;
        }

        String randomKeyword = generateInallParams();

        if (preference == null) {
            preference = new Preference();
            preference.setKeyword(randomKeyword.concat(";"));
        } else {
            String oldKeywords = preference.getKeyword();
            String newKeywords = (oldKeywords == null) ?
                    randomKeyword.concat(";") :
                    randomKeyword.concat(";").concat(preference.getKeyword());
            preference.setKeyword(newKeywords);
        }

        return preference;

    }

    /**
     * Always returns a fresh Preference, so the caller's object is never changed. The keyword
     * order is the inall segment (if enabled), then the caller's keywords, then inScreenKeywords.
     */
    static Preference buildRequestPreference(Preference in, String inScreenKeywords,
            AdSharedPreferences adSharedPrefs, Context context) {
        Preference preference = new Preference();
        if (in != null) {
            preference.setContentUrl(in.getContentUrl());

            // copy to format keywords
            preference.setKeyword(in.getKeyword());

            // Age and gender are copied only when UtilsCmp.getDecodeConsentStringTCFOnly returns
            // false; otherwise they stay unset.
            if (!UtilsCmp.getDecodeConsentStringTCFOnly(context)) {
                preference.setAge(in.getAge());
                preference.setGender(in.getGender());
            }

            preference.setLanguage(in.getLanguage());
            preference.setLocation(in.getLocation(), in.getConsentFlag(), context);
        }
        preference = addInallKeyword(preference);
        if (inScreenKeywords != null && !inScreenKeywords.isEmpty()) {
            if (preference == null) {
                preference = new Preference();
                preference.setKeyword(inScreenKeywords.concat(";"));
            } else {
                String oldKeywords = preference.getKeyword();
                // A ";" is added only if the existing keywords lack one at the end: "a=1" with
                // screen keywords "s" gives "a=1;s;", and "a=1;" gives the same result.
                String newKeywords = (oldKeywords == null) ?
                        inScreenKeywords.concat(";") :
                        (oldKeywords.endsWith(";") ? oldKeywords : oldKeywords.concat(";"))
                                .concat(inScreenKeywords).concat(";");
                preference.setKeyword(newKeywords);
            }
        }

        return preference;
    }

    /**
     * The random value is 0 to 99 and the hour is 0 to 23 in UTC, for example
     * "inall=7;inall_hr=23". There is no trailing ";" because addInallKeyword appends it.
     */
    private static String generateInallParams() {
        Random rand = new Random();
        int randomInt = rand.nextInt(100);
        String inallParams = "".concat("inall").concat("=").concat(String.valueOf(randomInt))
                .concat(";");
        Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int utcHour = gmtCalendar.get(Calendar.HOUR_OF_DAY);

        return inallParams.concat("inall_hr").concat("=").concat(String.valueOf(utcHour));
    }

    /**
     * Drops one leading '/' and returns the text before the next '/'. For example "/news/a" and
     * "news/a" both give "news", while "/news", "news", "/" and "" give "" because no closing '/'
     * follows. A null argument throws NullPointerException.
     */
    static String extractFirstPathSegment(String firstPathSegment) {
        String toBeReturned = "";
        if (firstPathSegment.length() > 0) {
            int startFrom = 0;
            if (firstPathSegment.indexOf('/') == 0) {
                startFrom = 1;
                if (firstPathSegment.length() > 1) {

                    String substractedUrl = firstPathSegment.substring(startFrom);

                    if (substractedUrl.indexOf('/') != -1) {
                        toBeReturned =
                                substractedUrl.substring(0, substractedUrl.indexOf('/'));
                    }
                }
            } else {
                if (firstPathSegment.indexOf('/') != -1) {
                    toBeReturned = firstPathSegment.substring(0,
                                                              firstPathSegment.indexOf('/'));
                }
            }
        }
        return toBeReturned;
    }

    public static void setupShakeDebugger(Context context, DispatcherConfig dispatcherConfig) {

        // If the sensor service or the accelerometer is missing, the method returns before the
        // debug check, so the listener is neither registered nor unregistered and the flag is
        // unchanged.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            DebugLog.e(logTag, "Setting up shake debugger failed: System did not provide sensor service");
            return;
        }

        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            DebugLog.e(logTag, "Setting up shake debugger failed: Accelerometer not found");
            return;
        }
        if (dispatcherConfig.isDebug()) {
            DebugLog.d(logTag, "Debug mode is activated, setting up shake debugger.");
            try {
                // If registration throws, the flag stays false, so a later call tries again.
                if (!shakeListenerRegistered) {
                    sensorManager.registerListener(ShakeDetector.getInstance(context), accelerometer,
                            SensorManager.SENSOR_DELAY_UI);
                    shakeListenerRegistered = true;
                } else {
                    DebugLog.i(logTag, "Shake debugger is already set.");
                }
            } catch (Exception e) {
                DebugLog.e(logTag, "Setting up shake debugger failed: " + e);
            }

        } else {
            // This runs on every non-debug call, even if nothing was registered.
            sensorManager.unregisterListener(ShakeDetector.getInstance(context));
            shakeListenerRegistered = false;
            DebugLog.d(logTag, "Debug mode is disabled, shake detector will not be available.");
        }
    }
}
