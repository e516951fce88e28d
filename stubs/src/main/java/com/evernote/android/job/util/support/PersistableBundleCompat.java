package com.evernote.android.job.util.support;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the job library's PersistableBundleCompat: string extras of a job. */
public final class PersistableBundleCompat {
    private final Map<String, String> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }
}
