package com.zalnelia.bluestack.renderer.mraid;

import android.content.pm.ActivityInfo;

/**
 * The orientation an MRAID creative forces through setOrientationProperties.
 */
public enum ForceOrientation {
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    NONE(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    private final int activityOrientation;

    ForceOrientation(int activityOrientation) {
        this.activityOrientation = activityOrientation;
    }

    public int getActivityOrientation() {
        return activityOrientation;
    }

    /**
     * "portrait" or "landscape" as MRAID names them; anything else is NONE.
     */
    public static ForceOrientation fromValue(String value) {
        if ("portrait".equals(value)) return PORTRAIT;
        if ("landscape".equals(value)) return LANDSCAPE;
        return NONE;
    }
}
