package com.zalnelia.bluestack.util;

/**
 * static file type
 *
 */
public enum AssetsType {
    /**
     * information about ads, Icon image
     */
    AssetsIcon,
    /**
     * information about ads, Cover image
     */
    AssetsCover
}
