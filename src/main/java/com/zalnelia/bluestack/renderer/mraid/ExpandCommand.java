/*
 * MRAID expand command that reads an optional url and two boolean flags, then asks the controller
 * to expand. Only INLINE returns true from supportsPlacement: INTERSTITIAL returns false, and
 * every other placement falls to the base class, which also returns false.
 */
package com.zalnelia.bluestack.renderer.mraid;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import java.util.Map;

class ExpandCommand extends MraidCommand {
    ExpandCommand(Map parameters, MraidWebView bridge) {
        super(parameters, bridge);
    }

    @Override
    void execute() {
        // Null when the url key is absent; the value is passed to expand unchanged.
        String url = getStringParam("url");
        boolean useCustomClose = getBooleanParam("shouldUseCustomClose");
        boolean lockOrientation = getBooleanParam("lockOrientation");
        bridge.getController().expand(url, useCustomClose, lockOrientation);
    }

    @Override
    protected boolean supportsPlacement(PlacementType placement) {
        switch (placement) {
            case INTERSTITIAL:
                return false;

            case INLINE:
                return true;

            default:
                return super.supportsPlacement(placement);
        }
    }
}
