/*
 * MRAID resize command that reads the size, offsets, close-button corner and offscreen flag and
 * passes them to the controller as parsed. It does not override supportsPlacement, so it reports
 * no placement as supported.
 */
package com.zalnelia.bluestack.renderer.mraid;

import com.zalnelia.bluestack.sdk.perf.util.ScreenCorner;

import java.util.Map;

class ResizeCommand extends MraidCommand {

    ResizeCommand(Map parameters, MraidWebView bridge) {
        super(parameters, bridge);
    }

    private ScreenCorner parseClosePosition(String key) {
        return ScreenCorner.fromValue(getStringParam(key));
    }

    @Override
    void execute() {
        // Each missing or non-numeric value arrives as -1, so an absent width with height 250
        // calls resize(-1, 250, ...).
        int width = getIntParam("width");
        int height = getIntParam("height");
        int offsetX = getIntParam("offsetX");
        int offsetY = getIntParam("offsetY");
        ScreenCorner corner = parseClosePosition("customClosePosition");
        boolean allowOffscreen = getBooleanParam("allowOffscreen");

        bridge.getController().resize(width, height, offsetX, offsetY, corner, allowOffscreen);
    }
}
