/*
 * Base for MRAID commands. It holds the raw parameter map and the MraidWebView, offers typed
 * readers over string parameters, and by default reports no placement as supported.
 */
package com.zalnelia.bluestack.renderer.mraid;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import java.util.Map;

abstract class MraidCommand {
    protected MraidWebView bridge;
    protected Map parameters;

    MraidCommand(Map parameters, MraidWebView bridge) {
        this.parameters = parameters;
        this.bridge = bridge;
    }

    abstract void execute();

    protected boolean supportsPlacement(PlacementType placement) {
        return false;
    }

    protected boolean getBooleanParam(String key) {
        // True only for the exact string true; an absent key or TRUE gives false.
        return "true".equals(parameters.get(key));
    }

    /**
     * A missing or non-numeric value becomes -1, so 12 gives 12 and abc gives -1. A value that is
     * not a String throws ClassCastException from the cast.
     */
    protected int getIntParam(String key) {
        String value = (String)parameters.get(key);

        if (value == null) {
            return -1;
        }

        try {
            return Integer.parseInt(value, 10);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    protected String getStringParam(String key) {
        return (String)parameters.get(key);
    }
}
