/*
 * Singleton, created on first call, that builds tracking adapters from the dispatcher config's
 * adapter list, keyed by adapter name, and forwards a consent flag to all of them. init registers
 * adapters and skips names already present, so calling it again adds no duplicates. The last
 * consent value is kept and reapplied after each registration, so adapters added later get it too.
 * clear empties the map so the next init builds them again.
 */
package com.zalnelia.bluestack.trackings;

import android.content.Context;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.internal.config.TrackingAdapterConfig;
import com.zalnelia.bluestack.util.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingsHandler{

    private static final String MADVERTISE_LOCATION_TRACKING = "madvertise-location";

    private static TrackingsHandler instance;
    private Map trackers = new HashMap<>();
    private boolean consentGiven;

    public static TrackingsHandler getInstance(){
        if(instance == null){
            instance = new TrackingsHandler();
        }
        return instance;
    }

    /**
     * Stores under the location key regardless of type, holding whatever configure returns.
     */
    private void addTracker(Context context, TrackingAdapterConfig config, String type) {
        try {
            MadvertiseLocationTracking tracking = MadvertiseLocationTracking.create(context.getApplicationContext());
            trackers.put(MADVERTISE_LOCATION_TRACKING, tracking.configure(config));
        } catch (Exception e) {
            DebugLog.e("TrackingsHandler", e.getMessage());
        }
    }

    private void registerTrackings(List trackings, Context context){
        // The exception is caught in init and logged as a warning.
        if(trackings.isEmpty()){
            throw new IllegalArgumentException("No dispatcher response is found in AdSharedPreferences.");
        }
        for(Object object : trackings){
            TrackingAdapterConfig config = (TrackingAdapterConfig) object;
            // Skip names already registered so repeated init calls keep existing adapters.
            if(trackers.get(config.getName()) != null) continue;
            switch (config.getName()) {
                case MADVERTISE_LOCATION_TRACKING:
                    addTracker(context, config, config.getName());
                    break;
            }
            // Runs for every config entry, including unknown names, reapplying stored consent to
            // all adapters.
            setConsent(consentGiven);
        }
    }

    public void init(Context context){
        try {
            registerTrackings(DependencyProvider.INSTANCE.getDispatcherConfig().getTrackingAdapters(), context);
        } catch (Exception e) {
            // Any failure in building the list, including an empty one, leaves existing adapters
            // unchanged.
            DebugLog.w("TrackingsHandler", e.getMessage());
        }
    }

    public void setConsent(boolean value){
        consentGiven = value;
        for(Object object : trackers.entrySet()){
            // The map is raw, so entries are cast; every stored value is a Tracking from
            // addTracker.
            Map.Entry<String, Tracking> entry = (Map.Entry) object;
            Tracking tracker = entry.getValue();
            tracker.setConsent(value);
        }
    }

    public void clear(){
        trackers.clear();
    }
}
