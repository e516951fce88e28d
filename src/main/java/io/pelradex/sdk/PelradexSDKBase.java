package io.pelradex.sdk;

import io.pelradex.sdk.utils.assets.FileAssetsUtil;

/**
 * What the SDK shares without a context.
 */
public class PelradexSDKBase {
    private static final FileAssetsUtil fileAssetsUtil = new FileAssetsUtil();

    public static FileAssetsUtil getFileAssetsUtil() {
        return fileAssetsUtil;
    }
}
