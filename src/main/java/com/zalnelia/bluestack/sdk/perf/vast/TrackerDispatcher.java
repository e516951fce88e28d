/*
 * Fills VAST macros in tracker URLs and requests each URL on a shared thread pool. getInstance
 * creates the singleton lazily, and its constructor creates the static executor that submitRequest
 * uses. dispatchTrackers rewrites every tracker's URL in place, then fireTrackers sends the
 * trackers that have not fired yet or are repeatable. A finally block then puts each original URL
 * back.
 */
package com.zalnelia.bluestack.sdk.perf.vast;

import android.content.Context;
import android.location.Location;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.util.SafeUrlConnection;
import com.zalnelia.bluestack.renderer.vast.errors.VastErrorCode;
import com.zalnelia.bluestack.sdk.perf.vast.util.VastTracker;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.UtilsCmp;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class TrackerDispatcher {

    private static TrackerDispatcher instance;
    /**
     * Core and maximum size are both twice the processor count (8 threads on 4 processors), and
     * the unbounded queue makes extra pings wait instead of being rejected.
     */
    private static ThreadPoolExecutor executor;

    private TrackerDispatcher() {
        int numberOfProcessors = Runtime.getRuntime().availableProcessors();
        executor = new ThreadPoolExecutor(2 * numberOfProcessors, 2 * numberOfProcessors, 15, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    /**
     * Each tracker's URL is filled in place for firing, then its stored URL is put back, so macros
     * are filled afresh on any later dispatch of the same tracker.
     */
    public void dispatchTrackers(List<VastTracker> trackers, final VastErrorCode errorCode, final Integer playheadMilliseconds, final String assetUri, final Context context, String adUrl) {
        // Each URL is stored before any skip, so index i here always matches trackers.get(i) when
        // the finally block restores it; if the loop stops early, only the trackers visited so far
        // are restored.
        List<String> storedUrls = new ArrayList<>();
        try {
            String macroMediaMime = "video%2Fmp4";
            for (VastTracker vastTracker : trackers) {
                String track = vastTracker.getTrackingUrl();
                storedUrls.add(track);

                // A null URL is stored as null, left unchanged and restored as null.
                if (track == null)
                    continue;

                track = track.replace("[MEDIAMIME]", macroMediaMime);

                // The ID is filled in only when the consent check returns false; if the lookup
                // fails, [IFA] stays as is and the remaining macros are still expanded.
                if (!UtilsCmp.getDecodeConsentStringTCFTrack(context) && context != null) {
                    try {
                        track = track.replace("[IFA]", DependencyProvider.INSTANCE.getAdvertisingIdProvider().getAdvertisingId(context));
                    } catch (Exception e) {
                        // [IFA] is left unexpanded
                    }
                }

                if (context != null) {
                    Location loc = PerfUtils.getLocation(context);
                    if (loc != null) {
                        double longitude = loc.getLongitude();
                        double latitude = loc.getLatitude();
                        // If latitude or longitude is exactly zero, [LATLONG] is left in place;
                        // otherwise 48.85 and 2.35 give "48.85,2.35".
                        if (latitude != 0 && longitude != 0)
                            track = track.replace("[LATLONG]", latitude + "," + longitude);
                    }
                }
                if (context != null && context.getPackageName() != null) {
                    track = track.replace("[APPBUNDLE]", context.getPackageName());
                }

                if (context != null) {
                    track = track.replace("[VASTVERSIONS]", "1,2,3,4,5,6,7,8,11,12");
                }

                // The timestamp is URL-encoded before it goes into the URL.
                if (SDKUtils.getCurrentTimeStamp() != null) {
                    try {
                        track = track.replace("[TIMESTAMP]", URLEncoder.encode(SDKUtils.getCurrentTimeStamp(), "UTF-8"));
                    } catch (Exception e) {
                        // this tracker keeps its previous url
                        continue;
                    }
                }

                // The consent string is inserted as returned, without URL encoding.
                if (context != null && UtilsCmp.getConsentString(context) != null) {
                    track = track.replace("[GDPRCONSENT]", UtilsCmp.getConsentString(context));
                }

                if (errorCode != null)
                    track = track.replace("[ERRORCODE]", errorCode.getCode());

                if (playheadMilliseconds != null) {
                    track = this.replacePlayheadMacros(playheadMilliseconds, track);
                }

                if (assetUri != null)
                    track = track.replace("[ASSETURI]", URLEncoder.encode(assetUri, "UTF-8"));

                // A random value from 0 to 100000000 is zero-padded to eight digits, e.g. 4217
                // becomes "00004217"; rounding can reach 100000000, which prints as nine digits.
                track = track.replace("[CACHEBUSTING]",
                        String.format(Locale.US, "%08d", Math.round(Math.random() * 100000000)));

                // Stored on the tracker so that fireTrackers, which reads only the trackers, sends
                // the filled URL.
                vastTracker.setTrackingUrl(track);
            }

            // An exception anywhere in the loop skips this call, so no tracker fires, though the
            // finally block still restores the URLs.
            fireTrackers(trackers);
        } catch (Exception e) {
        } finally {
            // Restoring the URLs keeps the macros in place, so the next dispatch of the same
            // trackers fills in fresh values.
            for (int i = 0; i < storedUrls.size(); i++) {
                trackers.get(i).setTrackingUrl(storedUrls.get(i));
            }
        }
    }

    private String replacePlayheadMacros(Integer milliseconds, String url) {

        // Splits the milliseconds into hours, minutes, seconds and milliseconds: 3723456 becomes
        // "01:02:03:456". The same value is built again for each of the three playhead macros.
        String timeMacro = String.format(Locale.FRANCE, "%02d:%02d:%02d:%03d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)),
                milliseconds - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(milliseconds)));

        url = url.replace("[CONTENTPLAYHEAD]", timeMacro);

        timeMacro = String.format(Locale.FRANCE, "%02d:%02d:%02d:%03d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)),
                milliseconds - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(milliseconds)));

        url = url.replace("[ADPLAYHEAD]", timeMacro);

        timeMacro = String.format(Locale.FRANCE, "%02d:%02d:%02d:%03d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)),
                milliseconds - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(milliseconds)));

        url = url.replace("[MEDIAPLAYHEAD]", timeMacro);

        return url;
    }

    private void fireTrackers(List<VastTracker> trackers) {
        for (VastTracker tracker : trackers) {
            // A tracker is marked before its request is queued, so a non-repeatable one fires at
            // most once even if its ping fails.
            if (!tracker.isTracked() || tracker.isRepeatable()) {
                tracker.markTracked();
                submitRequest(tracker.getTrackingUrl());
            }
        }
    }

    private void submitRequest(final String trackingUrl) {
        try {
            // The executor is created by the constructor, so it is set once getInstance has run;
            // errors from execute are ignored.
            if (executor != null) {
                executor.execute(() -> pingUrl(trackingUrl));
            }
        } catch (Exception e) {
        }
    }

    private static void pingUrl(final String url) {
        HttpURLConnection httpUrlConnection = null;
        try {
            httpUrlConnection = SafeUrlConnection.openHttpConnection(url);
            // Opening the input stream sends the request, and the body is never read. Failures are
            // ignored, and the connection is always disconnected.
            httpUrlConnection.getInputStream();
        } catch (Exception e) {
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }


    public static TrackerDispatcher getInstance() {
        // Created on first use; later calls return the same instance and its executor.
        if (instance == null)
            instance = new TrackerDispatcher();
        return instance;
    }
}
