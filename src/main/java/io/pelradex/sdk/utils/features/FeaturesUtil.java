/*
 * Holds feature flags and per-feature version ids in static maps shared by all callers.
 * initFeaturesInformation stores the storage and Gson objects and reloads both maps from the JSON
 * saved under "featuresInfo" and "featuresVersionIds". setFeatureVersionId writes the version map
 * back through that storage, so init has to run first. isFeatureEnabled answers from the loaded
 * features map.
 */
package io.pelradex.sdk.utils.features;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.models.feature.Feature;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.HashMap;

public class FeaturesUtil {

    private static StorageUtil storageUtil;
    private static Gson gson;

    private static HashMap<String,Long> featuresVersionIds = new HashMap<>(); // features versions id's
    private static HashMap<String,Feature> features = new HashMap<>(); // list of features

    /**
     * Returns the live map, not a copy, so a caller's changes affect isFeatureEnabled until the
     * next init replaces the map.
     */
    public static HashMap<String, Feature> getFeatures(){
        return features;
    }

    public static long getFeaturesVersionId(String feature){
        // A feature with no stored id reports 0, so an unknown name gives 0 rather than null.
        long featureVersionId = 0;
        if(featuresVersionIds.containsKey(feature)){
            featureVersionId = featuresVersionIds.get(feature);
        }
        return featureVersionId;
    }

    // initialise features information
    public static void initFeaturesInformation(StorageUtil storageUtilIn,
                                               Gson gsonIn){
        storageUtil = storageUtilIn;
        gson = gsonIn;

        // A missing key leaves the current map as it is, which is empty until the first load.
        if(storageUtil.contains("featuresInfo")) {
            String featuresJson = storageUtil.getString("featuresInfo", "{}");
            features = gson.fromJson(featuresJson, new TypeToken<HashMap<String, Feature>>() {}.getType());
        }
        if(storageUtil.contains("featuresVersionIds")) {
            String featuresEtagsJson = storageUtil.getString("featuresVersionIds", "{}");
            featuresVersionIds = gson.fromJson(featuresEtagsJson, new TypeToken<HashMap<String, Long>>() {}.getType());
        }

    }

    // feature flag
    public static boolean isFeatureEnabled(String featureName){
        boolean isFeatureEnabled = true;

        // An empty map means no feature list has been loaded, so every feature is allowed. Once
        // any feature is listed, unlisted names are refused: with {"ads": enabled} loaded, "ads"
        // gives true and "shop" gives false.
        if(features.isEmpty()) {
            LoggingUtil.d("Features list is empty. SDK will initialise and use the feature " + featureName + " by default");
            return true;
        }

        Feature feature = features.get(featureName);

        if(feature == null){
            LoggingUtil.d("Feature " + featureName + " not found in the features list. SDK will not initialise and use the feature by default");
            return false;
        }else if(feature.isEnabled()){
            isFeatureEnabled = true;
        }else{
            isFeatureEnabled = false;
            LoggingUtil.d("Feature " + featureName + " is not enabled. Make sure to enable the feature in the Pelradex Console");
            // Dependencies are only logged; a disabled feature is reported false whatever its
            // required features are.
            if(feature.getDependencies() != null){
                LoggingUtil.d("Feature " + featureName + " requires the following features: " + gson.toJson(feature.getDependencies().getRequired()));
                LoggingUtil.d("Feature " + featureName + " optionally needs the following features: " + gson.toJson(feature.getDependencies().getOptional()));
            }
        }
        return isFeatureEnabled;
    }

    public static void setFeatureVersionId(String feature, Long versionId){
        featuresVersionIds.put(feature, versionId);
        // The full map is serialized on every call, so the stored JSON matches memory and a
        // repeated feature name replaces its earlier id.
        String versionIdsJson = gson.toJson(featuresVersionIds);
        storageUtil.putString("featuresVersionIds", versionIdsJson);
    }

}
