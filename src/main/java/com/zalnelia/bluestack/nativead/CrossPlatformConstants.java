package com.zalnelia.bluestack.nativead;

import androidx.annotation.Keep;

/**
 * Cross-platform constants that are shared between different platforms.
 */
@Keep
public final class CrossPlatformConstants {
    
    /**
     * The single shared instance; the private constructor below stops code outside this class from
     * creating another.
     */
    public static final CrossPlatformConstants INSTANCE = new CrossPlatformConstants();
    
    private CrossPlatformConstants() {}
    
    /**
     * Cross-platform key for the view used to track a native ad impression.
     */
    public static final String TRACKING_VIEW_KEY = "NATIVE_AD_TRACKING_VIEW";
}
