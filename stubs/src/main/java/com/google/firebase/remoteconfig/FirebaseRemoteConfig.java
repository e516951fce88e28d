// Stand-in for Firebase Remote Config (an outside service, served only as an AAR), in its API with
// namespaces: keeps the defaults of each namespace, a null namespace being the default one. There
// is no server, so a fetch completes with nothing new, whatever its cache expiration, and there is
// nothing to activate; the typed getters parse the values held as Firebase does, or give its
// static defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final String DEFAULT_NAMESPACE = "configns:firebase";
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Map<String, String>> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setDefaults(Map<String, Object> values) {
        Map<String, String> strings = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            strings.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        defaults.put(DEFAULT_NAMESPACE, strings);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<>(null);
    }

    public boolean activateFetched() {
        return false;
    }

    public String getString(String key, String namespace) {
        String value = value(key, namespace);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key, String namespace) {
        String value = value(key, namespace);
        return value != null && TRUE.matcher(value).matches();
    }

    public double getDouble(String key, String namespace) {
        try {
            return Double.parseDouble(getString(key, namespace));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getLong(String key, String namespace) {
        try {
            return Long.parseLong(getString(key, namespace));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private synchronized String value(String key, String namespace) {
        Map<String, String> values = defaults.get(namespace == null ? DEFAULT_NAMESPACE : namespace);
        return values == null ? null : values.get(key);
    }
}
