package io.pelradex.sdk.assetbundles;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.assetbundles.AssetBundle;

import java.util.ArrayList;

/**
 * The asset bundles the backend offers the game, kept in storage under "spilAssetBundles"; the
 * game is told with AssetBundlesAvailable.
 */
public class AssetBundlesManager {
    private static volatile AssetBundlesManager mInstance;

    private final Context context;

    private AssetBundlesManager(Context context) {
        this.context = context;
    }

    public static AssetBundlesManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AssetBundlesManager.class) {
                if (mInstance == null) {
                    mInstance = new AssetBundlesManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * A null list, from a response the code could not read, is reported as none available.
     */
    public void processAssetBundles(ArrayList<AssetBundle> assetBundles) {
        if (assetBundles == null) {
            PelradexSDK.getInstance(context).sendDataToUnity("AssetBundlesNotAvailable", "");
            return;
        }
        PelradexSDK.getInstance(context).getStorageUtil().putString("spilAssetBundles", PelradexSDK.getInstance(context).getGson().toJson(assetBundles));
        PelradexSDK.getInstance(context).sendDataToUnity("AssetBundlesAvailable", "");
    }

    public String getAssetBundles() {
        return PelradexSDK.getInstance(context).getStorageUtil().getString("spilAssetBundles", "[]");
    }
}
