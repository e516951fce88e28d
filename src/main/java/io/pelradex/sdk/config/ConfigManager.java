/*
 * Keeps the game configuration as a JSON string in storage and hands it out parsed.
 * processConfigJSON stores a new string and makes PelradexConfigManager reread the SDK settings
 * from it. getConfig reads the stored string, falls back to the bundled asset when none is stored,
 * and answers an empty object when the text cannot be parsed, so callers never get null.
 */
package io.pelradex.sdk.config;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's configuration: the backend's gameconfig response, kept in storage under
 * "spilGameConfig"; before the first response the game's asset defaultGameConfig.json.
 */
public class ConfigManager {
    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile ConfigManager mInstance;

    private final Context context;

    private ConfigManager(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept for the life of the process, and the contexts of later
     * calls are ignored.
     */
    public static ConfigManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ConfigManager.class) {
                if (mInstance == null) {
                    mInstance = new ConfigManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * A null configuration is kept out, so the one held stays.
     */
    public void processConfigJSON(String config) {
        if (config == null) {
            return;
        }
        PelradexSDK.getInstance(context).getStorageUtil().putString("spilGameConfig", config);
        // The string must be stored before load runs, because load reads the configuration back
        // through getConfig.
        PelradexConfigManager.getInstance(context).load();
    }

    public JSONObject getConfig() {
        String config = PelradexSDK.getInstance(context).getStorageUtil().getString("spilGameConfig", null);
        if (config == null) {
            config = loadDefaultConfig();
        }
        try {
            return new JSONObject(config);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String getConfigValue(String key) {
        // Any value type is turned into text: {"lives":5} gives "5", a nested object gives its
        // JSON, and a missing key gives null.
        Object value = getConfig().opt(key);
        return value == null ? null : value.toString();
    }

    private String loadDefaultConfig() {
        try (InputStream is = context.getAssets().open("defaultGameConfig.json")) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LoggingUtil.e("The 'defaultGameConfig.json' file is missing from your assets folder.");
            // An empty object still parses in getConfig, so a missing asset yields no settings
            // rather than an error.
            return "{}";
        }
    }
}
