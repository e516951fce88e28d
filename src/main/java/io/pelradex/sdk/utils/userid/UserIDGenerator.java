package io.pelradex.sdk.utils.userid;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;

import java.util.UUID;

/**
 * Ids made once on the device and kept in storage: the device id and the Pelradex user id.
 */
public class UserIDGenerator {
    public static String getUniqueDeviceId(Context context) {
        return getOrCreate(context, "deviceId");
    }

    public static String getPelradexUserId(Context context) {
        return getOrCreate(context, "uid");
    }

    private static synchronized String getOrCreate(Context context, String key) {
        String id = PelradexSDK.getInstance(context).getStorageUtil().getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PelradexSDK.getInstance(context).getStorageUtil().putString(key, id);
        }
        return id;
    }
}
