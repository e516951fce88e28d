// Stand-in for the Amazon publisher services SDK (ad service, not rebuilt): present, with a version.
package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

public final class AdRegistration {
    public static int a = 0;
    static final Map<String, String> customAttributes = new HashMap<>();
    static String appKey;

    private AdRegistration() {
    }

    public static String getVersion() {
        // A fixed value, unlike the SDK, which reports its own version number.
        return "stand-in";
    }

    public static void getInstance(String appKey, android.content.Context context) {
        AdRegistration.appKey = appKey;
    }

    public static void enableLogging(boolean enable) {
    }

    public static void useGeoLocation(boolean enable) {
    }

    public static void addCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
    }
}
