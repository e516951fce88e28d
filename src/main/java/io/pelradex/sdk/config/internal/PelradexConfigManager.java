package io.pelradex.sdk.config.internal;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.models.config.Spil;
import io.pelradex.sdk.utils.device.DeviceUtil;

import org.json.JSONObject;

/**
 * The SDK's own settings, read from the "androidSdkConfig" object of the game configuration:
 * {"spil":{...}, "googleServices":{"googleIAPKey":"..."}}. Missing parts keep their defaults. The
 * subdomain set by the backend's sdk response (stored as "spilSubdomain") wins over the one of the
 * configuration.
 */
public class PelradexConfigManager {
    private static volatile PelradexConfigManager mInstance;

    private final Context context;
    public Spil spil = new Spil();
    public GoogleServices googleServices = new GoogleServices();

    public static class GoogleServices {
        @SerializedName("googleIAPKey")
        public String IAPKey;
    }

    private PelradexConfigManager(Context context) {
        this.context = context;
        load();
    }

    public static PelradexConfigManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PelradexConfigManager.class) {
                if (mInstance == null) {
                    mInstance = new PelradexConfigManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Reads the settings again, after the game configuration changed.
     */
    public void load() {
        JSONObject sdkConfig = ConfigManager.getInstance(context).getConfig().optJSONObject("androidSdkConfig");
        if (sdkConfig != null) {
            if (sdkConfig.has("spil")) {
                spil = PelradexSDK.getInstance(context).getGson().fromJson(sdkConfig.optJSONObject("spil").toString(), Spil.class);
            }
            if (sdkConfig.has("googleServices")) {
                googleServices = PelradexSDK.getInstance(context).getGson().fromJson(sdkConfig.optJSONObject("googleServices").toString(), GoogleServices.class);
            }
        }
        if (PelradexSDK.getInstance(context).getStorageUtil().getBoolean("spilSubdomainOverride", false)) {
            spil.subDomain = PelradexSDK.getInstance(context).getStorageUtil().getString("spilSubdomain", "");
        }
    }

    public boolean isDebugModeEnabled() {
        return DeviceUtil.getDebugMode(context);
    }

    /**
     * The advertising id comes from Google Play services, which this app does not carry; none is
     * sent.
     */
    public String getGoogleAdvertisingId() {
        return null;
    }
}
