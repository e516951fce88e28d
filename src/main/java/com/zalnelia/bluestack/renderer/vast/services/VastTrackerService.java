/*
 * Fills macros in VAST tracking URLs with device, consent, location, timing and media values, then
 * requests each URL in the background. sendTrackingEvents is the public entry point. It rewrites
 * each tracker's URL and hands the list to fireTrackers, which submits one task per eligible
 * tracker to a shared thread pool. It then puts back every recorded URL template. The instance and
 * the pool are static and are created on the first getInstance call. Every Exception on the
 * substitution, submission and network paths is caught and dropped, so callers get no signal of
 * success or failure.
 */
package com.zalnelia.bluestack.renderer.vast.services;

import android.content.Context;
import android.location.Location;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.renderer.vast.config.VastTracker;
import com.zalnelia.bluestack.renderer.vast.errors.VastErrorCode;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.util.SafeUrlConnection;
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

public class VastTrackerService {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static VastTrackerService instance;
    /**
     * Fixed-size pool of twice the processor count (for example, 8 threads on 4 cores) with an
     * unbounded queue, so requests wait in line rather than being rejected while all threads are
     * busy.
     */
    private static ThreadPoolExecutor executor;


    private VastTrackerService() {
        int processors = Runtime.getRuntime().availableProcessors();
        executor = new ThreadPoolExecutor(processors * 2, processors * 2, 15L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
    }

    public static VastTrackerService getInstance() {
        if (instance == null) {
            instance = new VastTrackerService();
        }
        return instance;
    }

    /**
     * Formats the position in milliseconds as hours:minutes:seconds:milliseconds and substitutes
     * it for all three playhead macros; for example, 3723456 ms becomes 01:02:03:456. Each field
     * is the total in its unit minus what the larger unit already holds, so minutes and seconds
     * stay below 60 while hours are not capped.
     */
    private String replaceProgressMacros(Integer currentPosition, String url) {
        url = url.replace("[CONTENTPLAYHEAD]", String.format(Locale.FRANCE,
                "%02d:%02d:%02d:%03d",
                TimeUnit.MILLISECONDS.toHours(currentPosition),
                TimeUnit.MILLISECONDS.toMinutes(currentPosition)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(currentPosition)),
                TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition)),
                currentPosition - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(currentPosition))
        ));

        url = url.replace("[ADPLAYHEAD]", String.format(Locale.FRANCE,
                "%02d:%02d:%02d:%03d",
                TimeUnit.MILLISECONDS.toHours(currentPosition),
                TimeUnit.MILLISECONDS.toMinutes(currentPosition)
                                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(currentPosition)),
                TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition)),
                currentPosition - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(currentPosition))
        ));

        url = url.replace("[MEDIAPLAYHEAD]", String.format(Locale.FRANCE,
                "%02d:%02d:%02d:%03d",
                TimeUnit.MILLISECONDS.toHours(currentPosition),
                TimeUnit.MILLISECONDS.toMinutes(currentPosition)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(currentPosition)),
                TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition)),
                currentPosition - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(currentPosition))
        ));

        return url;
    }

    /**
     * Returns at once after queuing the request. With no pool, or if submission throws, the URL is
     * simply not sent.
     */
    private void fireUrlAsync(final String vastUrl) {
        try {

            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        VastTrackerService.fireUrl(vastUrl);
                    }
                });
            }

        } catch (Exception e) {
        }
    }

    /**
     * A tracker fires when it has not fired before or is repeatable, so a non-repeatable tracker
     * sends at most once across all calls. It is marked before submission. Its URL is read here,
     * on the calling thread, so the background task sends the macro-filled string even after
     * sendTrackingEvents restores the template.
     */
    private void fireTrackers(List<VastTracker> trackers) {
        for (VastTracker tracker : trackers) {

            if (!tracker.isTracked() || tracker.isRepeatable()) {
                tracker.markTracked();
                fireUrlAsync(tracker.getTrackingUrl());
            }
        }
    }

    /**
     * Opening the input stream is what issues the request, and the body is never read. The
     * connection is disconnected whether or not the request succeeded.
     */
    private static void fireUrl(String vastUrl) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = SafeUrlConnection.openHttpConnection(vastUrl);
            urlConnection.getInputStream();
        } catch (Exception e) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Substitutes macros into each tracker's URL, writes the result into the tracker, fires the
     * list, then restores the stored URL, so macros are filled afresh on later calls. A null list
     * throws inside the try, and nothing is sent.
     */
    public void sendTrackingEvents(List<VastTracker> trackers, VastErrorCode errorCode, Integer currentPosition, String assetUri, Context context, String mimeType) {
        // Records each tracker's original URL in list order before any rewrite, so the finally
        // block can restore by index. Only trackers reached before an exception are recorded, and
        // only those are restored.
        List<String> storedUrls = new ArrayList<>();
        try {
            for (VastTracker tracker : trackers) {
                String trackingUrl = tracker.getTrackingUrl();
                storedUrls.add(trackingUrl);
                if (trackingUrl != null) {
                    // The value is the percent-encoded mime type, video/mp4 when none is given.
                    trackingUrl = trackingUrl.replace("[MEDIAMIME]", mimeType != null ? URLEncoder.encode(mimeType, "UTF-8") : "video%2Fmp4");

                    // [IFA] is filled only when a context exists and
                    // UtilsCmp.getDecodeConsentStringTCFTrack returns false.
                    if(!UtilsCmp.getDecodeConsentStringTCFTrack(context) && context != null){
                        try {
                            DependencyProvider dependencyProvider = DependencyProvider.INSTANCE;
                            trackingUrl = trackingUrl.replace("[IFA]", dependencyProvider.getAdvertisingIdProvider().getAdvertisingId(context));
                        } catch (Exception e) {
                            // On failure [IFA] is left in place and the other macros are
                            // still filled.
                        }
                    }

                    if (context!= null)
                    {
                        Location location = PerfUtils.getLocation(context);
                        if (location != null) {
                            double longitude = location.getLongitude();
                            double latitude = location.getLatitude();
                            // An exact 0.0 on either axis leaves [LATLONG] unfilled. Otherwise the
                            // pair is inserted as latitude,longitude in Java's default double
                            // formatting, without URL encoding.
                            if (latitude!=0.0 && longitude!=0.0)
                            {
                                trackingUrl = trackingUrl.replace("[LATLONG]", latitude + "," + longitude);
                            }
                        }
                    }

                    if(context!=null && context.getPackageName() !=null){
                        trackingUrl = trackingUrl.replace("[APPBUNDLE]", context.getPackageName());
                    }


                    if (context!=null){
                        // A fixed list is substituted, and only when a context is given.
                        trackingUrl = trackingUrl.replace("[VASTVERSIONS]", "1,2,3,4,5,6,7,8,11,12");
                    }

                    if (SDKUtils.getCurrentTimeStamp() != null)
                    {
                        try {
                            // The timestamp is URL-encoded before insertion. An encoding
                            // failure skips this tracker's rewrite.
                            trackingUrl = trackingUrl.replace("[TIMESTAMP]", URLEncoder.encode(SDKUtils.getCurrentTimeStamp(), "UTF-8"));
                        } catch (Exception e) {
                            continue;
                        }
                    }


                    if (context!=null && UtilsCmp.getConsentString(context) != null)
                    {
                        // The consent string is inserted exactly as UtilsCmp returns it, without
                        // URL encoding.
                        trackingUrl = trackingUrl.replace("[GDPRCONSENT]", UtilsCmp.getConsentString(context));
                    }

                    // With VAST_LINEAR_AD_ERROR, for example, [ERRORCODE] becomes 400; with no
                    // code the macro stays in the URL.
                    if (errorCode != null) {
                        trackingUrl = trackingUrl.replace("[ERRORCODE]", errorCode.getCode());
                    }

                    if (currentPosition != null) {
                        trackingUrl = replaceProgressMacros(currentPosition, trackingUrl);
                    }

                    if (assetUri != null) {
                        // The asset URI is percent-encoded as UTF-8, so a slash becomes %2F.
                        trackingUrl = trackingUrl.replace("[ASSETURI]", URLEncoder.encode(assetUri, "UTF-8"));
                    }

                    // Draws a fresh random number for each tracker and zero-pads it to at least
                    // eight digits; a random draw of 0.0123 gives 01230000.
                    trackingUrl = trackingUrl.replace("[CACHEBUSTING]",
                            String.format(Locale.US, "%08d", Math.round(Math.random() * 1E08)));

                    tracker.setTrackingUrl(trackingUrl);
                }
            }

            // Firing starts only after every tracker has been rewritten. An exception escaping any
            // rewrite skips firing for the whole list.
            fireTrackers(trackers);
        } catch (Exception e) {
        } finally {
            // Restoration is by position, so the list must keep its order and size for the
            // duration of the call.
            for (int i = 0; i < storedUrls.size(); i++) {
                trackers.get(i).setTrackingUrl(storedUrls.get(i));
            }
        }
    }

}
