package io.pelradex.sdk.utils.gcm;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;

/**
 * The push token the game registered with registerDevice, or null.
 */
public class GCMUtils {
    public static String getGCMID(Context context) {
        return PelradexSDK.getInstance(context).getStorageUtil().getString("gcmId", null);
    }
}
