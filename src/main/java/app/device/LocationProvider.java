/*
 * Fetches the Google advertising id info and the last known device location in the background, and
 * caches both in static fields shared by every instance. The constructor posts to the shared
 * handler, which starts a worker thread. That thread fills in the advertising info, creates the
 * fused location client and calls fetchLastLocation. fetchLastLocation only starts an asynchronous
 * lookup and returns the value cached so far.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import logging.AppLogger;

public class LocationProvider {

    public static final String logTag = "m";

    /**
     * Stays null until the worker thread runs, and until then fetchLastLocation only returns the
     * cache.
     */
    private static FusedLocationProviderClient locationClient;
    /**
     * Written only by the success listener, so it stays null until the first lookup completes.
     */
    private static Location lastLocation;
    private static AdvertisingIdClient.Info advertisingInfo;

    public LocationProvider(Context context) {
        // Posts to the handler, then does the Play services work on a background thread
        MainThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The worker, fetchLastLocation and the listener all lock this
                            // instance's monitor, so they never overlap on the same instance.
                            synchronized (LocationProvider.this) {
                                final long startTime = System.currentTimeMillis();
                                try {
                                    // This call blocks, which is why it runs on the worker thread.
                                    // If it fails, the error is logged and location setup still
                                    // goes ahead.
                                    advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                                    AppLogger.getInstance().logDebug(logTag, "Retrieved Google Advertising id in : " + (System.currentTimeMillis() - startTime) + " ms");
                                } catch (Exception e) {
                                    AppLogger.getInstance().logError("Can not retrieve Google Advertising id due to exception: " + e.getMessage());
                                }
                                locationClient = LocationServices.getFusedLocationProviderClient(context.getApplicationContext());
                                fetchLastLocation();
                            }
                        } catch (NoClassDefFoundError e) {
                            // Reached when the Play services classes are missing at runtime. Any
                            // other failure, such as a SecurityException from the location call,
                            // goes to the Throwable handler below.
                            String message = e.getMessage();
                            AppLogger.getInstance().logError("Missing Google play services framework : " + (message != null ? message : e.toString()));
                        } catch (Throwable e) {
                            AppLogger.getInstance().logError("Can not initialize FusedLocationProviderClient : " + e.toString());
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Lint is silenced here, so callers must already hold a location permission.
     */
    @SuppressLint("MissingPermission")
    public synchronized Location fetchLastLocation() {
        // The logged time runs from this call until the listener fires.
        final long startTime = System.currentTimeMillis();
        if (locationClient != null) {
            // The lookup is asynchronous, so this call returns whatever an earlier success stored:
            // null on the very first call, with the new result landing in the cache later.
            Task<Location> locationTask = locationClient.getLastLocation();
            if (locationTask != null) {
                locationTask.addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        synchronized (LocationProvider.this) {
                            lastLocation = location;
                            AppLogger.getInstance().logDebug(logTag, "Took " + (System.currentTimeMillis() - startTime) + "ms to fetch location " + location);
                        }
                    }
                });
            }
        }
        return lastLocation;
    }

}
