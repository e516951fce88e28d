/*
 * Wraps one private shared-preferences file so the rest of the SDK can read and write typed values
 * by key. Each getter returns the caller's default when the key is absent. Each putter opens its
 * own editor and commits with apply, so the value can be read back from the preferences at once
 * while the disk write happens in the background.
 */
package io.pelradex.sdk.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage of the SDK, kept in the app's shared preferences file "pelradexSDK".
 */
public class StorageUtil {
    private final SharedPreferences preferences;

    public StorageUtil(Context context) {
        // MODE_PRIVATE limits the file to this app, and every StorageUtil opens the same named
        // file, so they all share one set of keys.
        preferences = context.getSharedPreferences("pelradexSDK", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }
}
