package io.pelradex.sdk.utils.assets;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * The default data files the game ships in its assets.
 */
public class FileAssetsUtil {
    public InputStream getPlayerDataFileAsset(Context context) throws IOException {
        return context.getAssets().open("defaultPlayerData.json");
    }
}
